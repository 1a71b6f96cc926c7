/*
 * Robolectric tests for the Qibla tab. One test drives the shown bearing first from a stored place
 * and then from a location fix, and turns the arrow with fake accelerometer and magnetometer
 * events. The other checks Qibla.bearing at known points.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    @Test
    public void arrowPointsAtTheKaabaFromTheFixAsTheCompassTurns() {
        ShadowSensorManager sensors = shadowOf(App.context().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors are added before launch, so they exist when the tab starts.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // Clears any fix left in the static by another test.
        Qibla.myLocation = null;
        App.prefs().edit().putString("latitude", "21.5433").putString("longitude", "39.1728").commit();
        Qibla qibla = (Qibla) App.tab(App.launch(), 1);
        // No fix this run: the stored place (Jeddah) stands.
        assertEquals("اتجاه القبلة 101° من الشمال", App.text(qibla.getWindow().getDecorView(), R.id.bearing));

        Location riyadh = new Location("network");
        riyadh.setLatitude(24.7136);
        riyadh.setLongitude(46.6753);
        Qibla.setMyLocation(riyadh);
        assertEquals("اتجاه القبلة 244° من الشمال", App.text(qibla.getWindow().getDecorView(), R.id.bearing));

        // Lying flat with its top to the east, the phone feels north on its left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // Gravity along +z means the phone lies face up, and a field with negative x puts north on
        // its left, so the top faces east (azimuth 90) and the arrow turns to 244 - 90 = 154.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-25, 0, -40}).build());
        assertEquals(244 - 90, qibla.findViewById(R.id.arrow).getRotation(), 1);
        // Top to the north.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 25, -40}).build());
        assertEquals(244, qibla.findViewById(R.id.arrow).getRotation(), 1);
    }

    @Test
    public void bearingIsTheGreatCircleDirectionOfTheKaaba() {
        assertEquals(244, Qibla.bearing(24.7136, 46.6753), 0.5);   // Riyadh
        assertEquals(176, Qibla.bearing(24.4672, 39.6111), 0.5);   // Medina
        // Due north of the Kaaba on its longitude, the Qibla is due south, and due south of it the
        // Qibla is due north.
        assertEquals(180, Qibla.bearing(31, Qibla.KAABA_LONGITUDE), 1e-9);
        assertEquals(0, Qibla.bearing(15, Qibla.KAABA_LONGITUDE), 1e-9);
        // The margin is 2 degrees because, from the same latitude, the great circle leaves
        // slightly off due west.
        assertEquals(270, Qibla.bearing(Qibla.KAABA_LATITUDE, 50), 2);
    }
}
