/*
 * Checks which dialog each launch of MainActivity shows, by the stored "numberOfLaunches", and
 * where the battery dialog leads. launch(n) sets up a user with location granted and network
 * location on, stores the count and the first-launch flags, clears the record of shown dialogs and
 * launches. titles(n) keeps only the alert dialogs that have a title. The battery test follows the
 * dialog's positive button: on a Huawei it leads to NotificationProblem, elsewhere to the system
 * request.
 */
package com.velleto.android.MoadenSaudia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {
    /**
     * Launch number n after an earlier one (the first stores "firstLaunch" false), by a user who
     * let the app find the city.
     */
    static MainActivity launch(int n) {
        // Location is granted and a provider is on, so the city dialog, which comes when either is
        // missing, stays out of the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(App.context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Storing "firstLaunch" false keeps the launch from being taken as a first launch.
        App.prefs().edit().putInt("numberOfLaunches", n).putBoolean("firstLaunch", false).putBoolean("2.3.5", false).commit();
        // The record of shown dialogs is static. It is cleared so that getShownDialogs holds only
        // this launch's.
        ShadowDialog.reset();
        return App.launch();
    }

    /** The titles of the dialogs that launch n shows. */
    static List<String> titles(int n) {
        launch(n);
        List<String> titles = new ArrayList<String>();
        // Google Play services' own dialog (it is missing here) has no title.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (shadowOf((AlertDialog) dialog).getTitle().length() > 0)
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        return titles;
    }

    @Test
    public void eachDialogComesOnItsLaunch() {
        // With no launch count stored, a launch shows no dialog at all.
        App.launch();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Launches 2 and 10 bring the "هام" dialog, 9 brings "تنبيه هام" and 51 the rating one.
        // Launch 3 shows none.
        assertEquals(Arrays.asList("هام"), titles(2));
        assertEquals(Collections.emptyList(), titles(3));
        assertEquals(Arrays.asList("تنبيه هام"), titles(9));
        assertEquals(Arrays.asList("هام"), titles(10));
        assertEquals(Arrays.asList("تقييم التطبيق"), titles(51));
        // Once "isRated" is stored, launch 102 shows nothing. By the end, "purchased" must be
        // stored true.
        App.prefs().edit().putBoolean("isRated", true).commit();
        assertEquals(Collections.emptyList(), titles(102));
        assertTrue(App.prefs().getBoolean("purchased", false));
    }

    static Intent acceptBatteryDialog(MainActivity main) {
        // Clicks the positive button of each dialog titled "هام". The idle lets the click start
        // its activity, which is then read from the activity's shadow.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if ("هام".contentEquals(shadowOf((AlertDialog) dialog).getTitle()))
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        return shadowOf((Activity) main).getNextStartedActivity();
    }

    @Test
    public void batteryDialogLeadsToTheHuaweiStepsOrTheSystemRequest() {
        // On a Huawei, the battery dialog opens NotificationProblem and stores
        // "launchBatteryOptimizationHuawei".
        ShadowBuild.setManufacturer("HUAWEI");
        Intent opened = acceptBatteryDialog(launch(5));
        assertEquals(NotificationProblem.class.getName(), opened.getComponent().getClassName());
        assertTrue(App.prefs().getBoolean("launchBatteryOptimizationHuawei", false));
        // The screen is built from the very intent the dialog started. It must show the Huawei
        // text, and its button must open the battery-optimization settings list.
        NotificationProblem problem = Robolectric.buildActivity(NotificationProblem.class, opened).setup().get();
        assertTrue(App.text(problem.getWindow().getDecorView(), R.id.text).contains("في أجهزة هواوي"));
        problem.findViewById(R.id.batterySettings).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(problem).getNextStartedActivity().getAction());

        ShadowBuild.setManufacturer("Google");
        // On another maker, launch 10's button asks the system directly, with this app's package
        // as the intent's data.
        App.prefs().edit().putBoolean("showBatteryOptimization", false).commit();
        opened = acceptBatteryDialog(launch(10));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.getAction());
        assertEquals("package:com.velleto.android.MoadenSaudia", opened.getDataString());
    }

    @Test
    public void purchaseViewShowsThePurchaseMessage() {
        // PurchaseView's content is a single TextView, read as the first child of
        // android.R.id.content.
        PurchaseView view = Robolectric.buildActivity(PurchaseView.class).setup().get();
        TextView message = (TextView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("لسماع صوت الأذان وباقي التنبيهات تحتاج إلى تفعيل التنبيهات.", message.getText().toString());
    }
}
