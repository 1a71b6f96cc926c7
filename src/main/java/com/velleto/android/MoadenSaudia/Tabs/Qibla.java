/*
 * Keeps two inputs apart and combines them whenever either changes: the bearing, which aim
 * computes from a location, and the heading, which onSensorChanged computes from the latest
 * accelerometer and magnetometer readings. The arrow's rotation is always bearing minus heading.
 * onResume and onPause pair the sensor listeners with the static shown field, so that
 * setMyLocation can only re-aim a visible screen.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.android.MoadenSaudia.R;

import java.util.Locale;

/**
 * Tab 2: the bearing of the Kaaba from the last fix, and an arrow that points at it as the
 * compass heading read from the accelerometer and the magnetometer changes.
 */
public class Qibla extends AppCompatActivity implements SensorEventListener {

    /**
     * The Kaaba's position in decimal degrees, the target that bearing measures toward.
     */
    static final double KAABA_LATITUDE = 21.4225, KAABA_LONGITUDE = 39.8262;

    /**
     * The last fix of this run, set by MainActivity.
     */
    public static Location myLocation;
    /**
     * The screen while it is up, so that a new fix re-aims its arrow.
     */
    static Qibla shown;

    SensorManager sensorManager;
    float[] gravity, geomagnetic;
    TextView bearingText;
    ImageView arrow;
    /**
     * bearing stays 0 until aim succeeds, so before any location is known the arrow turns with the
     * heading alone.
     */
    double bearing;
    float heading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla);
        bearingText = (TextView) findViewById(R.id.bearing);
        arrow = (ImageView) findViewById(R.id.arrow);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = this;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        // Aiming on every resume picks up any fix that arrived while the screen was paused.
        aim();
    }

    @Override
    protected void onPause() {
        shown = null;
        // Unregistering both listeners stops sensor updates while the screen is not visible.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    public static void setMyLocation(Location location) {
        myLocation = location;
        if (shown != null)
            shown.aim();
    }

    /**
     * Takes the bearing from myLocation, else from the stored "latitude" and "longitude".
     */
    void aim() {
        double latitude, longitude;
        if (myLocation != null) {
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        } else {
            SharedPreferences sharedPref = getSharedPreferences("userInfo", MODE_PRIVATE);
            // Without a stored point there is nothing to aim at; once the key is known to exist,
            // the "0" fallback for latitude below never applies.
            if (!sharedPref.contains("latitude")) {
                bearingText.setText("لم يتم تحديد موقعك بعد");
                return;
            }
            latitude = Double.parseDouble(sharedPref.getString("latitude", "0"));
            longitude = Double.parseDouble(sharedPref.getString("longitude", "0"));
        }
        bearing = bearing(latitude, longitude);
        bearingText.setText(String.format(Locale.ENGLISH, "اتجاه القبلة %.0f° من الشمال", bearing));
        arrow.setRotation((float) (bearing - heading));
    }

    /**
     * Initial great-circle bearing from the point to the Kaaba, in degrees clockwise from north.
     */
    static double bearing(double latitude, double longitude) {
        double phi = Math.toRadians(latitude), kaabaPhi = Math.toRadians(KAABA_LATITUDE);
        double deltaLambda = Math.toRadians(KAABA_LONGITUDE - longitude);
        double y = Math.sin(deltaLambda) * Math.cos(kaabaPhi);
        double x = Math.cos(phi) * Math.sin(kaabaPhi) - Math.sin(phi) * Math.cos(kaabaPhi) * Math.cos(deltaLambda);
        // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps the result
        // to 0 up to 360, so -90 becomes 270, which is west.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The system may reuse event.values between events, so each reading is cloned before it is
        // kept.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values.clone();
        else
            geomagnetic = event.values.clone();

        float[] rotation = new float[9], orientation = new float[3];
        // getRotationMatrix returns false when the readings cannot give a matrix, for example in
        // free fall, and the heading then keeps its last value.
        if (gravity != null && geomagnetic != null && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians, so in degrees it runs from -180 to 180.
            // setRotation accepts negative angles, so no wrapping is needed: a bearing of 270 with
            // a heading of -90 rotates the arrow by 360, the same as 0.
            heading = (float) Math.toDegrees(orientation[0]);
            arrow.setRotation((float) (bearing - heading));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
