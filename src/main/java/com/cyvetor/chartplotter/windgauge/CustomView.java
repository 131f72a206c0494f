/*
 * Renders a circular wind gauge as an Android View. The gauge has a ring with ticks every 10
 * degrees and labels every 30 degrees, a filled arrowhead on the ring for the current direction,
 * the direction and speed as large centred text, and caption lines. Six setter-fed data sets (true
 * and apparent wind against true or magnetic north, plus apparent and true wind angle) are stored
 * as canvas angles and label strings, and each setter calls invalidate so onDraw runs again.
 * onDraw reads the static showDirection to copy one set into the display fields and to pick a
 * column of the Degrees label table. It then lays everything out from whichever of width or height
 * is smaller.
 */
package com.cyvetor.chartplotter.windgauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.cyvetor.chartplotter.R;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

/**
 * State is split between per-instance data sets filled by the setters and static fields
 * (showDirection, the NMEA strings, testText, showTestText) that are shared by every CustomView.
 * Changing a static field does not redraw any view by itself; the change appears only at that
 * view's next onDraw.
 */
public class CustomView extends View {

    /**
     * Each speed/direction pair holds the speed as given and the direction already converted to a
     * canvas angle, where 0 points right and 90 points down. The default 270 is straight up, so a
     * view drawn before any setter runs shows the pointer at the top.
     */
    private double TNS = 0.0;
    private int TND = 270;
    private double MNS = 0.0;
    private int MND = 270;
    private double ATNS = 0.0;
    private int ATND = 270;
    private double AMNS = 0.0;
    private int AMND = 270;
    private double WAS = 0.0;
    private int WAD = 270;
    private double TWAS = 0.0;
    private int TWAD = 270;

    /**
     * Label strings drawn as-is by onDraw. setTN and setATN take them from the caller's array
     * without relating them to the numeric fields, while the two wind-angle setters build them
     * from their own arguments.
     */
    private String sTNS = "";
    private String sTND = "";
    private String sMNS = "";
    private String sMND = "";
    private String sATNS = "";
    private String sATND = "";
    private String sAMNS = "";
    private String sAMND = "";
    private String sWAS = "";
    private String sWAD = "";
    private String sTWAS = "";
    private String sTWAD = "";


    /**
     * Overwritten at the start of every onDraw for showDirection 1 to 6, so they hold whichever
     * data set was drawn last; for any other value they keep that previous set.
     */
    public double dirShow = 0.0;
    public double speedShow = 0.0;
    public String dirShowS = "";
    public String speedShowS = "";
    public String speedBoatS = "";
    public String BottomText = "";
    /**
     * Static and shared across instances; onDraw copies one of these into testText, and it is
     * shown only when showTestText is true in portrait layout.
     */
    public static String NMEA_WIMWD = "";
    public static String NMEA_WIMWV = "";
    public static String NMEA_TWA = "";
    public static String NMEA_PSTW = "";
    /**
     * Also used as the column index into Degrees, so it must stay within 0 to 6. A larger value
     * throws inside onDraw, and the catch at its end logs the exception, leaving the frame
     * part-drawn.
     */
    public static int showDirection = 3;  //which data set onDraw shows (1-6)
    /**
     * In modes 1 to 6, onDraw replaces this with an NMEA string before drawing, so a value stored
     * through settestText survives only while showDirection selects no case.
     */
    public static String testText = "";

    /**
     * Only the portrait branch of onDraw reads this flag; landscape never draws testText.
     */
    public static boolean showTestText = false;   //do or do not show testText

    /**
     * textBlack serves three jobs in onDraw: it fills the pointer path, strokes the tick lines at
     * width 3, and draws the centre and caption text. Its text size is reassigned several times
     * per frame, so each text call relies on the setTextSize just before it.
     */
    Paint backgroundWhite;
    Paint textBlack;
    Paint textNums;
    Paint lineBlack;
    Paint greenLine;
    Paint redLine;
    Paint ltGray;
    Paint dkGray;

    /**
     * Allocated once and rebuilt every frame, so each build starts with reset(); otherwise the old
     * outline would stay in the path and be drawn again alongside the new one.
     */
    public Path mPathGrid;
    public Path mPathGrid2;
    public RectF rectGreen;
    public RectF rectRed;
    public RectF rectArcR1;
    public RectF rectArcL1;
    int x;
    int y;
    /**
     * Rows follow the order in which onDraw draws the major ticks (canvas angles 0, 90, 180, 270,
     * 30, 60, 120, 150, 210, 240, 300, 330), and columns are indexed by showDirection. Canvas
     * angle a shows bearing a+90, for example row 4 at 30 shows 120. Columns 5 and 6 fold the left
     * half so labels read the angle off the bow, such as 60 instead of 300 at row 8.
     */
    String [][] Degrees = {
            {"90", "90", "90", "90", "90", "90", "90"},
            {"180", "180", "180", "180", "180", "180", "180"},
            {"270", "270", "270", "270", "270", "90", "90"},
            {"0", "0", "0", "0", "0", "0", "0"},
            {"120", "120", "120", "120", "120", "120", "120"},
            {"150", "150", "150", "150", "150", "150", "150"},
            {"210", "210", "210", "210", "210", "150", "150"},
            {"240", "240", "240", "240", "240", "120", "120"},
            {"300", "300", "300", "300", "300", "60", "60"},
            {"330", "330", "330", "330", "330", "30", "30"},
            {"30", "30", "30", "30", "30", "30", "30"},
            {"60", "60", "60", "60", "60", "60", "60"},
    };


    /**
     * Stores the static testText and asks for a redraw; invalidate must be called on the UI
     * thread.
     */
    public void settestText(String s){
        testText = s;
        invalidate();
    }

    /**
     * Stores true-wind speed and direction for both references and converts each bearing to a
     * canvas angle. The numeric fields are written before text is read, so text must have at least
     * four entries (speed, direction, magnetic speed, magnetic direction). A shorter array throws
     * after the numbers are already updated and before invalidate runs.
     */
    public void setTN(double ts, int td, double ms, int md,String[] text) {       //sets TRUE wind speed + direction, true- and magnetic-north reference
        this.TNS = ts;
        this.TND = td;
        this.MNS = ms;
        this.MND = md;
        // Rotates a compass bearing by -90 so bearing 0 lands on canvas 270 (up). Example: td 45
        // gives 315, which points up and right. td 200 gives 110, which points down and slightly
        // left. td 90 gives 360, the same as 0 (right).
        if (td > 90) {
            this.TND = td - 90;
        }
        else {
            this.TND = td + 270;
        }

        // The magnetic bearing gets the same -90 rotation, so a magnetic bearing of 0 also points
        // to the top of the ring.
        if (md>90){
            this.MND = md-90;
        }
        else {
            this.MND = md +270;
        }
        // These strings, not the numbers, are what onDraw prints in the centre, so their
        // formatting is entirely the caller's.
        sTNS = text[0];
        sTND = text[1];
        sMNS = text[2];
        sMND = text[3];

        // Schedules onDraw; the new values appear only if showDirection is 1 or 2.
        invalidate();
    }
    /**
     * Apparent-wind counterpart of setTN with the same -90 rotation and the same four-entry
     * requirement on text. Its values are shown when showDirection is 3 or 4.
     */
    public void setATN(double ts, int td, double ms, int md,String[] text) {       //sets APPARENT wind speed + direction, true- and magnetic-north reference
        this.ATNS = ts;
        this.ATND = td;
        this.AMNS = ms;
        this.AMND = md;
        if (td > 90) {
            this.ATND = td - 90;
        }
        else {
            this.ATND = td + 270;
        }

        if (md>90){
            this.AMND = md-90;
        }
        else {
            this.AMND = md +270;
        }
        sATNS = text[0];
        sATND = text[1];
        sAMNS = text[2];
        sAMND = text[3];
        invalidate();
    }

    /**
     * Takes the apparent wind angle dw in degrees relative to the bow (0 ahead) and the speed as.
     * It stores the rotated canvas angle for the pointer and builds both label strings itself;
     * shown when showDirection is 5.
     */
    public void setDatawindAngle(int dw, double as) {               //sets apparent wind angle only
        this.WAD = dw;
        this.WAS = as;
        if (dw > 90) {                                                     //shifted so 0 degrees points up on the gauge
            this.WAD = dw - 90;
        }
        else {
            this.WAD = dw + 270;
        }
        // Folds the label to 0 to 180 off the bow, without side. Example: dw 300 gives label 60,
        // while WAD stays 210, so the pointer still sits on the left half. This matches the
        // mirrored labels in Degrees column 5.
        if(dw > 180){
            dw = 360-dw;
        }
        // Concatenation formats the int and the double with Java's default conversion, so a speed
        // of 12.0 shows as "12.0".
        this.sWAD = dw + "";
        this.sWAS = as + "";
        invalidate();
    }

    /**
     * True-wind-angle counterpart of setDatawindAngle. It uses the same bow-relative input,
     * rotation and label folding, and is shown when showDirection is 6.
     */
    public void setDatatruewindAngle(int dtw, double tas) {           //sets true wind angle only
        this.TWAD = dtw;
        this.TWAS = tas;
        if (dtw > 90) {                                                    //shifted so 0 degrees points up on the gauge
            this.TWAD = dtw - 90;
        }
        else {
            this.TWAD = dtw + 270;
        }
        // Example: dtw 250 gives label 110 and a canvas angle of 160, which is just below the left
        // horizontal.
        if(dtw > 180){
            dtw = 360-dtw;
        }
        this.sTWAD = dtw + "";
        this.sTWAS = tas + "";
        invalidate();
    }
    /**
     * Field initializers run after super(context) returns, so getResources() is usable here; the
     * image is decoded once per instance and rescaled from this source on each boat-mode frame.
     */
    Bitmap boat_outline = BitmapFactory.decodeResource(getResources(), R.mipmap.boat_ol);
    /**
     * Replaced by a freshly scaled copy on every onDraw in modes 5 and 6.
     */
    Bitmap scaled = null;
    /**
     * Builds every Paint, Path and RectF once so onDraw can reuse them instead of allocating per
     * frame.
     */
    public CustomView(Context context) {
        super(context);
        backgroundWhite = new Paint();
        backgroundWhite.setColor(Color.WHITE);
        backgroundWhite.setStyle(Paint.Style.FILL);

        textBlack = new Paint();
        textBlack.setColor(Color.BLACK);
        textBlack.setStyle(Paint.Style.FILL);
        // This width applies to the tick lines drawn with this paint; with FILL style it does not
        // thicken text.
        textBlack.setStrokeWidth(3);
        // Centre alignment makes every drawText x coordinate below the horizontal middle of the
        // string, which is how the centre numbers and captions end up centred on getWidth()/2.
        textBlack.setTextAlign(Paint.Align.CENTER);

        textNums = new Paint();
        textNums.setColor(Color.BLACK);
        textNums.setStyle(Paint.Style.FILL);
        textNums.setStrokeWidth(10);
        textNums.setTextAlign(Paint.Align.CENTER);

        lineBlack = new Paint();
        lineBlack.setColor(Color.BLACK);
        lineBlack.setStyle(Paint.Style.STROKE);
        lineBlack.setStrokeWidth(2f);

        greenLine = new Paint();
        greenLine.setColor(Color.GREEN);
        greenLine.setStrokeWidth(20f);
        greenLine.setAntiAlias(true);
        greenLine.setStrokeCap(Paint.Cap.ROUND);
        greenLine.setStyle(Paint.Style.STROKE);

        redLine = new Paint();
        redLine.setColor(Color.RED);
        redLine.setStrokeWidth(20f);
        redLine.setAntiAlias(true);
        redLine.setStrokeCap(Paint.Cap.ROUND);
        redLine.setStyle(Paint.Style.STROKE);

        ltGray = new Paint();
        ltGray.setColor(0xffcccccc);
        ltGray.setStyle(Paint.Style.FILL);
        ltGray.setStrokeWidth(3f);
        ltGray.setTextAlign(Paint.Align.CENTER);

        dkGray = new Paint();
        dkGray.setColor(0xff444444);
        dkGray.setStyle(Paint.Style.STROKE);
        dkGray.setStrokeWidth(6f);
        redLine.setAntiAlias(true);
        dkGray.setStrokeCap(Paint.Cap.ROUND);

        // These paths are shared by both orientation branches and are rebuilt from scratch each
        // frame.
        mPathGrid = new Path();
        mPathGrid2 = new Path();

        rectGreen = new RectF();
        rectRed = new RectF();
        rectArcR1 = new RectF();
        rectArcL1 = new RectF();
    }


    /**
     * Draws one frame in a fixed order: select the data set, paint the background and ring, build
     * and fill the pointer, optionally draw the boat image, draw the 12 labelled major ticks and
     * 24 minor ticks, then draw the centre numbers and captions. All sizes are fractions of one
     * view dimension, so the gauge scales with the view.
     */
    @Override
    public void onDraw(Canvas canvas) {
    // Any exception inside the frame, such as a bad Degrees column or a zero-sized bitmap request,
    // is caught and logged, and whatever was already drawn stays on the canvas.
    try {
        // Copies the chosen data set into the public display fields and picks the caption and the
        // NMEA string for testText; the direction is already a canvas angle from the setter.
        switch (showDirection) {
            case 1:
                dirShow = TND;
                speedShow = TNS;
                dirShowS = sTND;
                speedShowS = sTNS;
                BottomText = "True Wind Direction (TWD) with true-north reference.";
                testText = NMEA_WIMWD;
                break;
            case 2:
                dirShow = MND;
                speedShow = MNS;
                dirShowS = sMND;
                speedShowS = sMNS;
                BottomText = "True Wind Direction (TWD) with magnetic-north reference.";
                testText = NMEA_WIMWD;
                break;
            case 3:
                dirShow = ATND;
                speedShow = ATNS;
                dirShowS = sATND;
                speedShowS = sATNS;
                BottomText = "Apparent Wind Direction (AWD) with true-north reference.";
                testText = NMEA_PSTW;
                break;
            case 4:
                dirShow = AMND;
                speedShow = AMNS;
                dirShowS = sAMND;
                speedShowS = sAMNS;
                BottomText = "Apparent Wind Direction (AWD) with magnetic-north reference.";
                testText = NMEA_PSTW;
                break;
            case 5:
                dirShow = WAD;
                speedShow = WAS;
                dirShowS = sWAD;
                speedShowS = sWAS;
                BottomText = "AWA Apparent Wind Angle.";
                testText = NMEA_WIMWV;
                break;
            case 6:
                dirShow = TWAD;
                speedShow = TWAS;
                dirShowS = sTWAD;
                speedShowS = sTWAS;
                BottomText = "TWA True Wind Angle.";
                testText = NMEA_TWA;
                break;
            // Values outside 1 to 6 leave the display fields as they were from the last frame
            // (zeros and empty strings before any selection). The Degrees lookups later still need
            // the value to be 0 to 6.
            default:
                break;
        }
        // Shared scratch variables; each major-tick block below reassigns all of them, and cX/cY
        // are moved to the label spot and reset afterwards.
        int rad;                                                                                    //radius
        int cX, cY;                                                                                 //center X & Y
        int startX, endXR, endXL;                                                                   //base X
        int startY, endYR, endYL;                                                                   //base Y
        int tipX, tipY;                                                                             //pointer tip
        // Half-width of the pointer's outer edge in degrees, so the wings sit 3 degrees on either
        // side of the pointer direction.
        int wingW = 3;                                                                              //wing angle in degrees
        int img_width;
        int img_height;
        // Uses the smaller dimension as the scale base so the ring fits; equal width and height go
        // to the landscape branch, which scales by height.
        if (getWidth() < getHeight()) {                                                             //portrait view
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundWhite);                        //background white
            // Radius is 40% of the width, leaving a 10% margin for the outward pointer. Example:
            // width 1000 gives 500 - 100 = 400.
            rad = getWidth() / 2 - getWidth() / 10;
            cX = getWidth() / 2;                                                                    //cX, cY defines the center of the circle.
            cY = getHeight() / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rad, lineBlack);                     //draw circle
            // All offsets scale with width. Example at width 1000: textNudge 16, textSizeScale 50,
            // arrowLength 71, wingWidth 83, speedTextNudge 166 (integer division truncates).
            int textNudge = getWidth()/60;
            int textSizeScale = getWidth()/20;
            int arrowLength = getWidth()/14;
            int wingWidth = getWidth()/12;
            int speedTextNudge = getWidth()/6;

            // The pointer starts on the ring at dirShow and runs outward to the tip at
            // rad+arrowLength, with wings at rad+wingWidth 3 degrees either side. Because
            // wingWidth exceeds arrowLength, the tip sits inside the wings, forming a notched
            // arrowhead whose point touches the ring. Example: rad 400 and dirShow 270 put the
            // start at (cX, cY-400) and the tip at (cX, cY-471).
            startX = cX + (int) (rad * cos(toRadians(dirShow)));                               //ring arrow degree
            startY = cY + (int) (rad * sin(toRadians(dirShow)));
            tipX = cX + (int) ((rad + arrowLength) * cos(toRadians(dirShow)));                 //ring arrow degree
            tipY = cY + (int) ((rad + arrowLength) * sin(toRadians(dirShow)));
            endXL = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow - wingW)));          //ring arrow degree
            endYL = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow - wingW)));
            endXR = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow + wingW)));          //ring arrow degree
            endYR = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow + wingW)));
            // The closed outline runs start, left wing, tip, right wing, back to start, which
            // gives a four-point shape with the tip as an inward notch.
            mPathGrid.reset();                                                                   //direction pointer
            mPathGrid.moveTo(startX, startY);
            mPathGrid.lineTo(endXL, endYL);
            mPathGrid.lineTo(tipX, tipY);
            mPathGrid.lineTo(endXR, endYR);
            mPathGrid.lineTo(startX, startY);
            // textBlack has FILL style, so the outline is drawn as a solid black shape.
            canvas.drawPath(mPathGrid, textBlack);

            // Major-tick labels use a font size of one twentieth of the width.
            textNums.setTextSize(textSizeScale);

            // Only the two bow-relative modes show the boat outline, because their angles are
            // measured from the boat's heading.
            switch (showDirection) {
                case 5:
                case 6:
                    // Example at 1000 x 1600: width 500 - 71 = 429, height 533, drawn with its
                    // left edge at 500 - 214 = 286 and its top at 533 - 50 = 483, so it sits
                    // horizontally centred in the upper-middle of the ring.
                    img_width = getWidth() / 2 - arrowLength;
                    img_height = getHeight() / 3;
                    scaled = Bitmap.createScaledBitmap(boat_outline, img_width, img_height, true);
                    canvas.drawBitmap(scaled, getWidth() / 2 - scaled.getWidth() / 2, getHeight() / 3 - textSizeScale, null);
                    break;
                default:
                    break;
            }
            textBlack.setTextSize(textSizeScale);
            // Each major-tick block draws a line inward from the ring over textSizeScale pixels
            // and then moves cX/cY to a point rad-arrowLength from the centre for the label.
            // Example at canvas 0 with rad 400 and width 1000: the tick runs from x 900 to 850,
            // and the label anchor is x 829.
            startX = cX + (int) (rad * cos(toRadians(0)));
            startY = cY + (int) (rad * sin(toRadians(0)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(0)));                         //0
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(0)));
            // cX and cY are overwritten here, so every later block must restore the centre before
            // computing its own points, as the following blocks do.
            cX += (int) ((rad - arrowLength) * cos(toRadians(0)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(0)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            // Row 0 is canvas 0 (right side); the label is nudged left and down so it sits inside
            // the ring and roughly centred on the tick.
            canvas.drawText(Degrees[0][showDirection], cX - textNudge, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;
            // cos of 90 degrees in double arithmetic is about 6e-17, not exactly 0; times 400 it
            // truncates to 0 in the int cast, so the bottom tick stays exactly on the vertical
            // centre line.
            startX = cX + (int) (rad * cos(toRadians(90)));
            startY = cY + (int) (rad * sin(toRadians(90)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(90)));                        //90
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(90)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(90)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(90)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[1][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;
            startX = cX + (int) (rad * cos(toRadians(180)));
            startY = cY + (int) (rad * sin(toRadians(180)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(180)));                       //180
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(180)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(180)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(180)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            // On the left side the label is nudged right to keep it inside the ring, mirroring the
            // nudge at canvas 0.
            canvas.drawText(Degrees[2][showDirection], cX + textNudge, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //270
            startX = cX + (int) (rad * cos(toRadians(270)));
            startY = cY + (int) (rad * sin(toRadians(270)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(270)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(270)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(270)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(270)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            // Row 3 is the top of the ring, where every column reads 0 (dead ahead or north).
            canvas.drawText(Degrees[3][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //30
            startX = cX + (int) (rad * cos(toRadians(30)));
            startY = cY + (int) (rad * sin(toRadians(30)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(30)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(30)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(30)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(30)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            // The 30 and 150 canvas positions draw their labels with no vertical nudge, unlike the
            // other major ticks.
            canvas.drawText(Degrees[4][showDirection], cX, cY, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //60
            startX = cX + (int) (rad * cos(toRadians(60)));
            startY = cY + (int) (rad * sin(toRadians(60)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(60)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(60)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(60)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(60)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[5][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //120
            startX = cX + (int) (rad * cos(toRadians(120)));
            startY = cY + (int) (rad * sin(toRadians(120)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(120)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(120)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(120)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(120)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[6][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //150
            startX = cX + (int) (rad * cos(toRadians(150)));
            startY = cY + (int) (rad * sin(toRadians(150)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(150)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(150)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(150)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(150)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[7][showDirection], cX, cY, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //210
            startX = cX + (int) (rad * cos(toRadians(210)));
            startY = cY + (int) (rad * sin(toRadians(210)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(210)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(210)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(210)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(210)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[8][showDirection], cX + textNudge, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //240
            startX = cX + (int) (rad * cos(toRadians(240)));
            startY = cY + (int) (rad * sin(toRadians(240)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(240)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(240)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(240)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(240)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[9][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //300
            startX = cX + (int) (rad * cos(toRadians(300)));
            startY = cY + (int) (rad * sin(toRadians(300)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(300)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(300)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(300)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(300)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[10][showDirection], cX, cY + textNudge, textNums);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //330
            startX = cX + (int) (rad * cos(toRadians(330)));
            startY = cY + (int) (rad * sin(toRadians(330)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(330)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(330)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(330)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(330)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);
            canvas.drawText(Degrees[11][showDirection], cX - textNudge, cY + textNudge, textNums);

            // Minor ticks are only textNudge long, about a third of a major tick. cX/cY stay at
            // the centre throughout this run because none of these blocks moves them, and the
            // 30-degree positions are skipped since they already have major ticks.
            cX = getWidth() / 2;                                                                   //minor ticks every 10 degrees
            cY = getHeight() / 2;
            startX = cX + (int) (rad * cos(toRadians(10)));
            startY = cY + (int) (rad * sin(toRadians(10)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(10)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(10)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(20)));
            startY = cY + (int) (rad * sin(toRadians(20)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(20)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(20)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(40)));
            startY = cY + (int) (rad * sin(toRadians(40)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(40)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(40)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(50)));
            startY = cY + (int) (rad * sin(toRadians(50)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(50)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(50)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(70)));
            startY = cY + (int) (rad * sin(toRadians(70)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(70)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(70)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(80)));
            startY = cY + (int) (rad * sin(toRadians(80)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(80)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(80)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(100)));
            startY = cY + (int) (rad * sin(toRadians(100)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(100)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(100)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(110)));
            startY = cY + (int) (rad * sin(toRadians(110)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(110)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(110)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(130)));
            startY = cY + (int) (rad * sin(toRadians(130)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(130)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(130)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(140)));
            startY = cY + (int) (rad * sin(toRadians(140)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(140)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(140)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(160)));
            startY = cY + (int) (rad * sin(toRadians(160)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(160)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(160)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(170)));
            startY = cY + (int) (rad * sin(toRadians(170)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(170)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(170)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(190)));
            startY = cY + (int) (rad * sin(toRadians(190)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(190)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(190)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(200)));
            startY = cY + (int) (rad * sin(toRadians(200)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(200)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(200)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(220)));
            startY = cY + (int) (rad * sin(toRadians(220)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(220)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(220)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(230)));
            startY = cY + (int) (rad * sin(toRadians(230)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(230)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(230)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(250)));
            startY = cY + (int) (rad * sin(toRadians(250)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(250)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(250)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(260)));
            startY = cY + (int) (rad * sin(toRadians(260)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(260)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(260)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(280)));
            startY = cY + (int) (rad * sin(toRadians(280)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(280)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(280)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(290)));
            startY = cY + (int) (rad * sin(toRadians(290)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(290)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(290)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(310)));
            startY = cY + (int) (rad * sin(toRadians(310)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(310)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(310)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(320)));
            startY = cY + (int) (rad * sin(toRadians(320)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(320)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(320)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(340)));
            startY = cY + (int) (rad * sin(toRadians(340)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(340)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(340)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(350)));
            startY = cY + (int) (rad * sin(toRadians(350)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(350)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(350)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            // Direction text is one sixth of the width tall and its baseline is just below the
            // centre, so the number sits roughly on the centre point.
            textBlack.setTextSize(getWidth() / 6);                                                //Direction number
            canvas.drawText(dirShowS, getWidth() / 2, getHeight() / 2 + textNudge, textBlack);

            // The speed shares the large size and sits speedTextNudge (width/6) lower, one text
            // height below the direction.
            canvas.drawText(speedShowS, getWidth() / 2, getHeight() / 2 + speedTextNudge, textBlack);      //Speed number in large print

            // Captions shrink to one thirtieth of the width so full sentences fit across the view.
            textBlack.setTextSize(getWidth() / 30);                                               //Bottom Text
            // Two caption lines sit one and two label heights above the bottom edge, centred
            // slightly left of the middle by textNudge.
            canvas.drawText(BottomText, getWidth() / 2 - textNudge, getHeight() - textSizeScale*2, textBlack);
            canvas.drawText("Wind speed in knots." + "", getWidth() / 2 - textNudge, getHeight() - textSizeScale, textBlack);

            // The baseline is at the view's bottom edge, so descenders fall outside the view; this
            // line appears only in portrait.
            if(showTestText)
                canvas.drawText(testText, getWidth() / 2 -textSizeScale, getHeight(), textBlack);   //test text at the bottom edge
        }
        else {                                                                                      //horizontal view
            // Landscape or square layout mirrors the portrait branch, but every size is derived
            // from the height.
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundWhite);                        //background white

            // Example: height 1000 gives rad 500 - 100 = 400, the same 40% proportion as in
            // portrait.
            rad = getHeight() / 2 - getHeight() / 10;
            cX = getWidth() / 2;                                                                    //center X is defines in the center of the circle.
            cY = getHeight() / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, rad, lineBlack);

            // Height-based equivalents of the portrait sizes: at height 1000 these are 16, 50, 71,
            // 83 and 166.
            int textNudge = getHeight()/60;
            int textSizeScale = getHeight()/20;
            int arrowLength = getHeight()/14;
            int wingWidth = getHeight()/12;
            int speedTextNudge = getHeight()/6;

            // The pointer is built and filled exactly as in portrait, only with height-scaled
            // lengths.
            startX = cX + (int) (rad * cos(toRadians(dirShow)));                               //ring arrow degree
            startY = cY + (int) (rad * sin(toRadians(dirShow)));
            tipX = cX + (int) ((rad + arrowLength) * cos(toRadians(dirShow)));                 //ring arrow degree
            tipY = cY + (int) ((rad + arrowLength) * sin(toRadians(dirShow)));
            endXL = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow - wingW)));          //ring arrow degree
            endYL = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow - wingW)));
            endXR = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow + wingW)));          //ring arrow degree
            endYR = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow + wingW)));
            mPathGrid.reset();                                                                   //direction pointer
            mPathGrid.moveTo(startX, startY);
            mPathGrid.lineTo(endXL, endYL);
            mPathGrid.lineTo(tipX, tipY);
            mPathGrid.lineTo(endXR, endYR);
            mPathGrid.lineTo(startX, startY);
            canvas.drawPath(mPathGrid, textBlack);

            // This second outline is placed 20 degrees further clockwise on screen (canvas angles
            // grow clockwise because y points down), with 3-degree wings, and it is rebuilt each
            // frame.
            int dirShowDegreeAdjust = 20;
            int wA1 = 3;
            startX = cX + (int) (rad * cos(toRadians(dirShow + dirShowDegreeAdjust)));                               //ring arrow degree
            startY = cY + (int) (rad * sin(toRadians(dirShow + dirShowDegreeAdjust)));
            tipX = cX + (int) ((rad + arrowLength) * cos(toRadians(dirShow + dirShowDegreeAdjust)));                 //ring arrow degree
            tipY = cY + (int) ((rad + arrowLength) * sin(toRadians(dirShow + dirShowDegreeAdjust)));
            endXL = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow + dirShowDegreeAdjust - wA1)));          //ring arrow degree
            endYL = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow + dirShowDegreeAdjust - wA1)));
            endXR = cX + (int) ((rad + wingWidth) * cos(toRadians(dirShow + dirShowDegreeAdjust + wA1)));          //ring arrow degree
            endYR = cY + (int) ((rad + wingWidth) * sin(toRadians(dirShow + dirShowDegreeAdjust + wA1)));
            mPathGrid2.reset();                                                                   //second pointer, built but not drawn
            mPathGrid2.moveTo(startX, startY);
            mPathGrid2.lineTo(endXL, endYL);
            mPathGrid2.lineTo(tipX, tipY);
            mPathGrid2.lineTo(endXR, endYR);
            mPathGrid2.lineTo(startX, startY);


            // Label font size is one twentieth of the height.
            textNums.setTextSize(textSizeScale);
            switch (showDirection) {
                case 5:
                case 6:
                    // Example at 1600 x 1000 with rad 400: the image is 450 x 499, its left edge
                    // is at 800 - 225 = 575 and its top at 333 - 133 = 200.
                    img_width = rad + textSizeScale;
                    img_height = rad + wingWidth + textNudge;
                    scaled = Bitmap.createScaledBitmap(boat_outline, img_width, img_height, true);
                    canvas.drawBitmap(scaled, getWidth() / 2 - scaled.getWidth() / 2, getHeight() / 3 - rad / 3, null);
                    break;
                default:
                    break;
            }

            // Same major-tick layout as portrait, but each label is drawn before its tick line.
            // The label anchor (rad-arrowLength) lies inside the tick's inner end
            // (rad-textSizeScale) because arrowLength is larger than textSizeScale.
            startX = cX + (int) (rad * cos(toRadians(0)));                                   //0
            startY = cY + (int) (rad * sin(toRadians(0)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(0)));                         //0
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(0)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(0)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(0)));
            canvas.drawText(Degrees[0][showDirection], cX - textNudge, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;
            startX = cX + (int) (rad * cos(toRadians(90)));
            startY = cY + (int) (rad * sin(toRadians(90)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(90)));                        //90
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(90)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(90)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(90)));
            canvas.drawText(Degrees[1][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;
            startX = cX + (int) (rad * cos(toRadians(180)));
            startY = cY + (int) (rad * sin(toRadians(180)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(180)));                       //180
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(180)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(180)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(180)));
            canvas.drawText(Degrees[2][showDirection], cX + textNudge, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //270
            startX = cX + (int) (rad * cos(toRadians(270)));
            startY = cY + (int) (rad * sin(toRadians(270)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(270)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(270)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(270)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(270)));
            canvas.drawText(Degrees[3][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //30
            startX = cX + (int) (rad * cos(toRadians(30)));
            startY = cY + (int) (rad * sin(toRadians(30)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(30)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(30)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(30)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(30)));
            canvas.drawText(Degrees[4][showDirection], cX, cY, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //60
            startX = cX + (int) (rad * cos(toRadians(60)));
            startY = cY + (int) (rad * sin(toRadians(60)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(60)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(60)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(60)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(60)));
            canvas.drawText(Degrees[5][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //120
            startX = cX + (int) (rad * cos(toRadians(120)));
            startY = cY + (int) (rad * sin(toRadians(120)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(120)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(120)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(120)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(120)));
            canvas.drawText(Degrees[6][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //150
            startX = cX + (int) (rad * cos(toRadians(150)));
            startY = cY + (int) (rad * sin(toRadians(150)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(150)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(150)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(150)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(150)));
            canvas.drawText(Degrees[7][showDirection], cX, cY, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //210
            startX = cX + (int) (rad * cos(toRadians(210)));
            startY = cY + (int) (rad * sin(toRadians(210)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(210)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(210)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(210)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(210)));
            canvas.drawText(Degrees[8][showDirection], cX + textNudge, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //240
            startX = cX + (int) (rad * cos(toRadians(240)));
            startY = cY + (int) (rad * sin(toRadians(240)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(240)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(240)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(240)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(240)));
            canvas.drawText(Degrees[9][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //300
            startX = cX + (int) (rad * cos(toRadians(300)));
            startY = cY + (int) (rad * sin(toRadians(300)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(300)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(300)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(300)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(300)));
            canvas.drawText(Degrees[10][showDirection], cX, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            cX = getWidth() / 2;
            cY = getHeight() / 2;                                                                   //330
            startX = cX + (int) (rad * cos(toRadians(330)));
            startY = cY + (int) (rad * sin(toRadians(330)));
            endXR = cX + (int) ((rad - textSizeScale) * cos(toRadians(330)));
            endYR = cY + (int) ((rad - textSizeScale) * sin(toRadians(330)));
            cX += (int) ((rad - arrowLength) * cos(toRadians(330)));
            cY += (int) ((rad - arrowLength) * sin(toRadians(330)));
            canvas.drawText(Degrees[11][showDirection], cX - textNudge, cY + textNudge, textNums);
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            // Minor ticks are identical to the portrait run, with the centre restored once and
            // left unchanged.
            cX = getWidth() / 2;                                                                   //minor ticks every 10 degrees
            cY = getHeight() / 2;
            startX = cX + (int) (rad * cos(toRadians(10)));
            startY = cY + (int) (rad * sin(toRadians(10)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(10)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(10)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(20)));
            startY = cY + (int) (rad * sin(toRadians(20)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(20)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(20)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(40)));
            startY = cY + (int) (rad * sin(toRadians(40)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(40)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(40)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(50)));
            startY = cY + (int) (rad * sin(toRadians(50)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(50)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(50)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(70)));
            startY = cY + (int) (rad * sin(toRadians(70)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(70)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(70)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(80)));
            startY = cY + (int) (rad * sin(toRadians(80)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(80)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(80)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(100)));
            startY = cY + (int) (rad * sin(toRadians(100)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(100)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(100)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(110)));
            startY = cY + (int) (rad * sin(toRadians(110)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(110)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(110)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(130)));
            startY = cY + (int) (rad * sin(toRadians(130)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(130)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(130)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(140)));
            startY = cY + (int) (rad * sin(toRadians(140)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(140)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(140)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(160)));
            startY = cY + (int) (rad * sin(toRadians(160)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(160)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(160)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(170)));
            startY = cY + (int) (rad * sin(toRadians(170)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(170)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(170)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(190)));
            startY = cY + (int) (rad * sin(toRadians(190)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(190)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(190)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(200)));
            startY = cY + (int) (rad * sin(toRadians(200)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(200)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(200)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(220)));
            startY = cY + (int) (rad * sin(toRadians(220)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(220)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(220)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(230)));
            startY = cY + (int) (rad * sin(toRadians(230)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(230)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(230)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(250)));
            startY = cY + (int) (rad * sin(toRadians(250)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(250)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(250)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(260)));
            startY = cY + (int) (rad * sin(toRadians(260)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(260)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(260)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(280)));
            startY = cY + (int) (rad * sin(toRadians(280)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(280)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(280)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(290)));
            startY = cY + (int) (rad * sin(toRadians(290)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(290)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(290)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(310)));
            startY = cY + (int) (rad * sin(toRadians(310)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(310)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(310)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(320)));
            startY = cY + (int) (rad * sin(toRadians(320)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(320)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(320)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(340)));
            startY = cY + (int) (rad * sin(toRadians(340)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(340)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(340)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            startX = cX + (int) (rad * cos(toRadians(350)));
            startY = cY + (int) (rad * sin(toRadians(350)));
            endXR = cX + (int) ((rad - textNudge) * cos(toRadians(350)));
            endYR = cY + (int) ((rad - textNudge) * sin(toRadians(350)));
            canvas.drawLine(startX, startY, endXR, endYR, textBlack);

            // Direction and speed use one sixth of the height as the text size.
            textBlack.setTextSize(getHeight() / 6);                                                //Direction Number Large print

            // Unlike portrait, the direction baseline is exactly at the centre, so the number sits
            // slightly higher than in portrait.
            canvas.drawText(dirShowS, getWidth() / 2, getHeight() / 2, textBlack);

            // The speed sits speedTextNudge (height/6) below the direction baseline.
            canvas.drawText(speedShowS, getWidth() / 2, getHeight() / 2 + speedTextNudge, textBlack);      //Speed Number Large print with Bottom
            textBlack.setTextAlign(Paint.Align.CENTER);
            textBlack.setTextSize(getHeight() / 20);
            // The caption and the units note are joined into one line near the bottom edge at
            // height/20 size, and no testText is drawn in this orientation.
            canvas.drawText(BottomText + " Wind speed in knots.", getWidth() / 2 - textSizeScale, getHeight() - textNudge, textBlack);
        }
    }
    catch (Exception e){
        // Logs under a fixed tag; onDraw then returns normally, so the next invalidate tries a
        // full redraw again.
        Log.e("Error in CustomView", e.getMessage());
    }
    }
}
