/*
 * Checks how MainActivity picks the city from the device location. GeocoderShadow replaces the
 * geocoding service, naming every point by a settable locality, and fix builds a network fix
 * stamped now. The first test sends a fix near Jeddah and checks the stored city, name,
 * coordinates, toast and shown times. It then sends a second fix two minutes later, which updates
 * the coordinates and name but leaves the city. The other two tests record on which resumes the
 * city dialog returns, when permission is denied and when location is off.
 */
package com.velleto.android.MoadenSaudia;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GeocoderShadow.class)
public class LocationTest {

    /** The device's geocoding service: names the locality of any point as GeocoderShadow.locality. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static, so each test sets the name before it simulates a fix.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One address is returned, whatever the coordinates or maxResults.
            Address address = new Address(Locale.ENGLISH);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current wall time and elapsed realtime, so both of its
        // clocks read now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void firstGeocodedFixChoosesTheNearestCity() {
        shadowOf(App.context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        grantLocation();
        MainActivity main = App.launch();
        // The first launch asks for updates twice (defaults, then resume); one listener stays.
        assertEquals(1, shadowOf(main.locationManager).getLocationUpdateListeners().size());

        // The locality is set before the fix, since the stored "autoCityName" comes from the
        // geocoder's answer to it.
        GeocoderShadow.locality = "Jeddah";
        shadowOf(main.locationManager).simulateLocation(fix(21.54, 39.17));
        App.idle();
        // City 75 is what nearestCity gives for 21.54, 39.17 (see NearestCityTest). The
        // coordinates are stored as text, exactly as given.
        assertEquals(75, App.prefs().getInt("city", -1));
        assertEquals("Jeddah", App.prefs().getString("autoCityName", null));
        assertEquals("21.54", App.prefs().getString("latitude", null));
        assertEquals("39.17", App.prefs().getString("longitude", null));
        assertEquals("تم اختيار مدينة جدة", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(App.row("jeddah", 0), App.shownTimes(App.page(main.getCurrentActivity(), 1)));

        GeocoderShadow.locality = "Riyadh";
        // After two minutes on the main looper, a second fix is still geocoded and stored. The
        // city stays 75, because only the first geocoded fix picks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        shadowOf(main.locationManager).simulateLocation(fix(24.71, 46.68));
        App.idle();
        assertEquals("24.71", App.prefs().getString("latitude", null));
        assertEquals("Riyadh", App.prefs().getString("autoCityName", null));
        assertEquals(75, App.prefs().getInt("city", -1));
    }

    @Test
    public void deniedPermissionDialogComesOnThe1stAnd26thTime() {
        // setup runs create, start and resume. The permission answer is then given as denied by
        // hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onRequestPermissionsResult(controller.get().REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // Over 30 further resumes, the dialog comes on the 1st and the 26th, a gap of 25.
        assertEquals(Arrays.asList(1, 26), cityDialogsOver(controller, 30));
    }

    @Test
    public void locationOffDialogComesOnThe1stAnd31stTime() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The provider is off while permission is granted. Over 35 resumes the dialog comes on the
        // 1st and the 31st, a gap of 30.
        shadowOf(App.context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        grantLocation();
        assertEquals(Arrays.asList(1, 31), cityDialogsOver(controller, 35));
    }

    /** The resumes, counted from 1, on which the city dialog came. */
    static List<Integer> cityDialogsOver(ActivityController<MainActivity> controller, int resumes) {
        List<Integer> shownAt = new ArrayList<Integer>();
        for (int i = 1; i <= resumes; i++) {
            // A resume counts only if the record of shown dialogs grew during it, and the newest
            // dialog must be the city one.
            int before = ShadowDialog.getShownDialogs().size();
            controller.pause().resume();
            App.idle();
            if (ShadowDialog.getShownDialogs().size() > before) {
                assertEquals("تحديد المدينة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
                shownAt.add(i);
            }
        }
        return shownAt;
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
