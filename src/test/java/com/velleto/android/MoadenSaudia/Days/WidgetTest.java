/*
 * Checks the home-screen widget fed by WidgetBroadcast. A broadcast in a process where
 * MainActivity never ran must fill the widget with the stored city's times, and schedule the
 * notification alarms plus one alarm to the widget at the next midnight. A launch for another city
 * then stores "cameFromMain"; firing the widget's alarm refills it for the new city and clears the
 * flag. assertShowsToday compares each cell with FirstDay's label over the database time, and
 * widgetAlarm picks the widget's alarm out of all scheduled ones.
 */
package com.velleto.android.MoadenSaudia.Days;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Each cell holds the label and the time on two lines, in the same order as App.TIME_IDS.
     */
    static void assertShowsToday(ShadowAppWidgetManager widgets, int widget, String city) {
        View view = widgets.getViewFor(widget);
        String[] today = App.row(city, 0);
        for (int i = 0; i < 6; i++)
            assertEquals(FirstDay.labels[i] + "\n" + today[i], App.text(view, App.TIME_IDS[i]));
    }

    /** The earliest alarm that goes to the widget. */
    static ShadowAlarmManager.ScheduledAlarm widgetAlarm(ShadowAlarmManager alarms) {
        // Alarms are told apart by the receiver class of their PendingIntent's saved intent. The
        // result is null if none goes to WidgetBroadcast.
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (WidgetBroadcast.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())
                    && (first == null || alarm.triggerAtTime < first.triggerAtTime))
                first = alarm;
        return first;
    }

    @Test
    public void broadcastsFillTheWidgetWithTodaysTimes() throws Exception {
        // In a process where MainActivity never ran: placing the widget is a broadcast too, and it
        // reschedules the alarms, as a later screen-on broadcast does.
        MainActivity.sharedPref = null;
        // AsyncTasks run as soon as they are started, so the scheduling is done before the alarm
        // count is read.
        App.runTasksAtOnce();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App.context()));
        int widget = widgets.createWidget(WidgetBroadcast.class, R.layout.widget);
        ShadowAlarmManager alarms = shadowOf(App.context().getSystemService(AlarmManager.class));

        // With "cameFromMain" false, the broadcast comes as from the system, not from a launch.
        App.prefs().edit().putInt("city", 75).putBoolean("cameFromMain", false).commit();
        App.context().sendBroadcast(new Intent(App.context(), WidgetBroadcast.class));
        App.idle();
        assertShowsToday(widgets, widget, "jeddah");
        // The stored notification count must be positive before the alarm total is checked against
        // it plus one.
        assertTrue(App.prefs().getInt("numberOfNotifications", 0) > 0);
        // Its alarms, and the next midnight's broadcast to the widget.
        assertEquals(App.prefs().getInt("numberOfNotifications", 0) + 1, alarms.getScheduledAlarms().size());
        // This is the start of tomorrow. It is compared in whole seconds, so the milliseconds of
        // either time don't count.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis() / 1000, widgetAlarm(alarms).triggerAtTime / 1000);

        // The launch fires it once, with "cameFromMain", which it clears.
        App.prefs().edit().putInt("city", 26).commit();
        App.launch();
        assertTrue(App.prefs().getBoolean("cameFromMain", false));
        // Sending the operation delivers the saved intent to WidgetBroadcast, as the alarm would
        // at midnight.
        widgetAlarm(alarms).operation.send();
        App.idle();
        assertShowsToday(widgets, widget, "reyad");
        assertFalse(App.prefs().getBoolean("cameFromMain", true));
    }
}
