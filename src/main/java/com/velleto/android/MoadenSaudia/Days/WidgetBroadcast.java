package com.velleto.android.MoadenSaudia.Days;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velleto.android.MoadenSaudia.Notifications.ScheduleNotifications;

/**
 * The home-screen widget. Every broadcast (placing the widget, the screen turning on, the launch's
 * alarm) fills it with today's times.
 */
public class WidgetBroadcast extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        FirstDay.updateWidget(context);

        // MainActivity commits "cameFromMain" just before it fires this, and schedules the alarms
        // itself; any later broadcast reschedules them here.
        SharedPreferences sharedPref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (!sharedPref.getBoolean("cameFromMain", false))
            new ScheduleNotifications(context);
        sharedPref.edit().putBoolean("cameFromMain", false).commit();
    }
}
