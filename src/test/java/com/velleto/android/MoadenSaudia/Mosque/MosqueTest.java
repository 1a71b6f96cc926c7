/*
 * Checks the Mosque screen's map. A local PlacesServer answers the place searches from
 * stubs/places.csv, and its address is stored as "placesServer" before the screen opens. A
 * simulated GPS fix then moves the camera and places markers. Other tests check that a map type
 * picked before the map exists is stored and applied once it is ready, and that no network and no
 * location each raise their own dialog. MosqueFragment.map is static, so each test reads the map
 * through it.
 */
package com.velleto.android.MoadenSaudia.Mosque;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

import stubserver.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MosqueTest {
    /**
     * Both providers are set the same way, so one call turns all location on or off.
     */
    static ShadowLocationManager providers(boolean on) {
        ShadowLocationManager locations = shadowOf(App.context().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return locations;
    }

    static Mosque open() {
        App.launch();
        return Robolectric.buildActivity(Mosque.class).setup().get();
    }

    @Test
    public void nearbyMosquesOfBothSearchesAreMarkedAroundTheFix() throws Exception {
        // The address is read back from the server by getPort rather than fixed. The finally block
        // stops the server even when an assertion fails.
        PlacesServer server = new PlacesServer(0, "stubs/places.csv");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ShadowLocationManager locations = providers(true);
            // The address is stored before the screen opens, so its searches go to the local
            // server.
            App.prefs().edit().putString("placesServer", "http://127.0.0.1:" + server.getPort()).commit();
            Mosque mosque = open();
            App.idle();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(24.7136);
            fix.setLongitude(46.6753);
            locations.simulateLocation(fix);
            // The results come in real time, so the loop idles and sleeps in 10 ms steps, at most
            // 500 times (about 5 s), until the camera has moved.
            for (int i = 0; i < 500 && MosqueFragment.map.getCameraPosition() == null; i++) {
                App.idle();
                Thread.sleep(10);
            }

            // Within 2000 m by name and 1500 m by type; of those closer than 40 m, the first found stays.
            Set<String> titles = new HashSet<String>();
            Marker shown = null;
            // Titles are gathered as a set and compared with the expected names. The one marker
            // whose info window is open is kept.
            for (Marker marker : MosqueFragment.map.getMarkers()) {
                titles.add(marker.getTitle());
                if (marker.isInfoWindowShown())
                    shown = marker;
            }
            Set<String> expected = new HashSet<String>();
            for (String name : new String[]{"مسجد النور", "مسجد الفلاح", "مسجد الحي", "جامع الملك"})
                expected.add("\u200e" + name);
            assertEquals(expected, titles);
            // There are four markers, each name once, since of mosques closer than 40 m only the
            // first found is kept.
            assertEquals(4, MosqueFragment.map.getMarkers().size());
            assertEquals("\u200eمسجد الحي", shown.getTitle());
            assertEquals(24.7136, MosqueFragment.map.getCameraPosition().target.latitude, 1e-9);
            // The camera must centre on the fix's latitude, at zoom 15.
            assertEquals(15, MosqueFragment.map.getCameraPosition().zoom, 0);

            mosque.findViewById(R.id.mapType).performClick();
            // Item 2 of the list sets the hybrid type, and the index 2 is stored as "mapType".
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, MosqueFragment.map.getMapType());
            assertEquals(2, App.prefs().getInt("mapType", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void mapTypePickedBeforeTheMapIsReadyIsStoredAndThenShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        providers(false);
        App.launch();
        // Cleared so the map of an earlier test is not read here. create() alone leaves the map
        // not yet ready when the type is picked.
        MosqueFragment.map = null;
        Mosque mosque = Robolectric.buildActivity(Mosque.class).create().get();
        mosque.findViewById(R.id.mapType).performClick();
        // Item 1 is stored at once. After the idle, the ready map must show satellite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, App.prefs().getInt("mapType", 0));
        App.idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MosqueFragment.map.getMapType());
    }

    @Test
    public void noNetworkAndNoLocationEachHaveTheirDialog() {
        providers(false);
        // With no active network and both providers off, both titles must be among the shown
        // dialogs, in any order.
        shadowOf(App.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertTitles("لا يوجد اتصال", "لا يمكن تحديد المساجد القريبة");
    }

    static void assertTitles(String... titles) {
        Set<String> shown = new HashSet<String>();
        // Only AlertDialogs have their title read. Any other dialog is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                shown.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        for (String title : titles)
            assertTrue(title, shown.contains(title));
    }
}
