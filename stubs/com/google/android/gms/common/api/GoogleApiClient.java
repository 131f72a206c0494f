// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms:play-services-base),
// which is not served here. Holds only what the wind gauge uses: the ConnectionCallbacks it
// implements and disconnect(), called on a client it never builds.
package com.google.android.gms.common.api;

import android.os.Bundle;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public abstract void disconnect();
}
