package com.cyvetor.chartplotter.model;

import com.google.gson.Gson;

/**
 * The map camera saved between launches (zoom and centre), stored as JSON.
 */
public class CameraPosition {
    public float zoom;
    public double latitude;
    public double longitude;

    public CameraPosition(float zoom, double latitude, double longitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String toJSON() {
        // Gson writes the public fields by name: zoom, latitude, longitude.
        return new Gson().toJson(this);
    }

    public static CameraPosition fromJSON(String json) {
        // Gson fills the fields without calling the constructor. A null input returns null.
        return new Gson().fromJson(json, CameraPosition.class);
    }
}
