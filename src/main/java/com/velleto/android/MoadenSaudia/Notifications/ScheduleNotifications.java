/*
 * Turns stored prayer times and user settings into AlarmManager broadcasts to AlarmReceiver for
 * today and tomorrow, plus a midnight broadcast to WidgetBroadcast. The constructor starts
 * ScheduleTask, which loads days from DatabaseHandler, sets the midnight alarm, cancels the
 * previous run's alarms using the count saved in SharedPreferences and then, if notifications are
 * enabled, calls each schedule method in a fixed order. Each schedule method reads its settings,
 * turns a day's time strings into Dates with convertToDate and shifts them by a number of minutes.
 * It then registers an alarm for each enabled moment still in the future, carrying a name, body
 * and sound, or a silent-mode flag, in the extras. Those methods share the id field as a running
 * request code, and its final value is saved as numberOfNotifications so the next run can cancel
 * them.
 */
package com.velleto.android.MoadenSaudia.Notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velleto.android.MoadenSaudia.DatabaseHandler;
import com.velleto.android.MoadenSaudia.Day;
import com.velleto.android.MoadenSaudia.Days.WidgetBroadcast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * All work starts at construction, which launches one background run; cancelPurchaseNotification
 * is the only other public entry point.
 */
public class ScheduleNotifications {
    /**
     * Filled by ScheduleTask before any schedule method runs. The loops read indexes 1 to
     * numberOfDays - 1 and pair index x with the date x - 1 days from today, so index 1 supplies
     * today's times and index 2 tomorrow's; index 0 is not read in this class.
     */
    private ArrayList<Day> days;
    Context context;
    /**
     * Opened in the constructor from the "userInfo" file and read by every schedule method.
     */
    SharedPreferences sharedPref;
    /**
     * Edits made through it are written with commit, in ScheduleTask and in purchaseNotification.
     */
    SharedPreferences.Editor editor;
    /**
     * numberOfDays bounds every scheduling loop, so 3 gives passes for x = 1 and x = 2, that is
     * today and tomorrow. id is the next PendingIntent request code. It starts at 0 in each new
     * instance, and every alarm set by the schedule methods takes its current value and increments
     * it, so after a run id equals the number of those alarms.
     */
    int numberOfDays = 3, id = 0;

    /**
     * Returns as soon as the task is started; the alarms are registered later on the task's
     * thread, so a caller cannot count on them existing when the constructor returns.
     */
    public ScheduleNotifications(Context context) {
        this.context = context;
        // The same private preferences file holds both the settings read below and the
        // numberOfNotifications count written at the end of each run.
        sharedPref = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // The string argument is not read by doInBackground; each instance creates and starts its
        // own task.
        new ScheduleTask().execute("");
    }

    /**
     * Removes the previous run's alarms by rebuilding their PendingIntents. Each rebuilt intent
     * names only AlarmReceiver, and PendingIntents are matched by Intent.filterEquals, which
     * ignores extras and flags, so the request code alone identifies each earlier alarm, whatever
     * extras it carried.
     */
    private void cancelNotifications() {
        // The previous run saved its final id here; when nothing has been saved, the default 0 is
        // used.
        int numberOfNotifications = sharedPref.getInt("numberOfNotifications", 0);
        Log.v("mbg", "numberOfNotifications " + numberOfNotifications);
        PendingIntent restoreClear;

        // The bound is inclusive, so a saved count of 5 visits request codes 0 through 5, six
        // codes in all.
        for (int x = 0; x <= numberOfNotifications; x++) {
            Log.v("mbg", "numberOfNotifications x = " + x);

            Intent intent = new Intent(context, AlarmReceiver.class);
            // Fetched again on each pass; only the PendingIntent built on the next line differs
            // between passes.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // FLAG_UPDATE_CURRENT returns the existing PendingIntent when one matches, or creates
            // one otherwise, so there is an object to cancel in either case.
            restoreClear = PendingIntent.getBroadcast(context, x, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling the PendingIntent invalidates it, and the AlarmManager call then removes
            // any alarm still registered with a matching intent.
            restoreClear.cancel();
            alarmManager.cancel(restoreClear);
        }
    }

    /**
     * Sets two alarms for each enabled prayer: one with SilentOrNormal "Silent" at the prayer time
     * plus that prayer's SilentTime minutes, and one with "Normal" a further SilentDuration
     * minutes later. With fajir at 04:30, a time of 5 and a duration of 10, the pair falls at
     * 04:35 and 04:45. The extras carry the name "Silent" but no body or sound.
     */
    private void scheduleSilentMode(){
        // A master switch, on by default; when it is off, no silent alarm is set and the
        // per-prayer switches are never read.
        if(!sharedPref.getBoolean("silentEnabled", true))
            return;

        // Each per-prayer switch defaults to true, so a prayer with no saved setting still gets
        // its silent pair.
        boolean fajirSilentEnabled = sharedPref.getBoolean("fajirSilentEnabled", true);
        boolean duhirSilentEnabled = sharedPref.getBoolean("duhirSilentEnabled", true);
        boolean aserSilentEnabled = sharedPref.getBoolean("aserSilentEnabled", true);
        boolean mughribSilentEnabled = sharedPref.getBoolean("mughribSilentEnabled", true);
        boolean eshaSilentEnabled = sharedPref.getBoolean("eshaSilentEnabled", true);

        // Minutes after the prayer time at which silence starts; the default is 5.
        int fajirSilentTime = sharedPref.getInt("fajirSilentTime", 5);
        int duhirSilentTime = sharedPref.getInt("duhirSilentTime", 5);
        int aserSilentTime = sharedPref.getInt("aserSilentTime", 5);
        int mughribSilentTime = sharedPref.getInt("mughribSilentTime", 5);
        int eshaSilentTime = sharedPref.getInt("eshaSilentTime", 5);

        // Minutes the silence lasts, counted from its start; the default is 5.
        int fajirSilentDuration = sharedPref.getInt("fajirSilentDuration", 5);
        int duhirSilentDuration = sharedPref.getInt("duhirSilentDuration", 5);
        int aserSilentDuration = sharedPref.getInt("aserSilentDuration", 5);
        int mughribSilentDuration = sharedPref.getInt("mughribSilentDuration", 5);
        int eshaSilentDuration = sharedPref.getInt("eshaSilentDuration", 5);

        Date fajir, duhir, aser, mughrib, esha, fajirSilent, fajirSilentEnd, duhirSilent, duhirSilentEnd,
                aserSilent, aserSilentEnd, mughribSilent, mughribSilentEnd, eshaSilent, eshaSilentEnd;

        // One Intent and one Bundle serve every alarm this method sets. putExtras merges the
        // bundle into the intent, overwriting keys written earlier, and getBroadcast registers the
        // intent as it stands at that call under a new request code, so each alarm keeps the
        // values set just before it.
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Taken once, so every alarm in this method is compared against the same instant; only
        // moments strictly later than it are scheduled.
        Date now = new Date();

        // With numberOfDays 3 this runs for x = 1 and x = 2, so days must hold at least three
        // entries.
        for(int x = 1; x < numberOfDays ; x++){
            Day day = days.get(x);
            // The offset x - 1 puts index 1 on today's date and index 2 on tomorrow's; all five
            // times from one entry land on the same calendar date.
            fajir = convertToDate(day.getFajir(), x - 1);
            duhir = convertToDate(day.getDuhir(), x - 1);
            aser = convertToDate(day.getAser(), x - 1);
            mughrib = convertToDate(day.getMughrib(), x - 1);
            esha = convertToDate(day.getEsha(), x - 1);

            // The minute offset is multiplied in int before being added to the long time, so it
            // stays exact only up to 35791 minutes; larger settings overflow.
            fajirSilent = new Date(fajir.getTime() + (fajirSilentTime * 60 * 1000));
            fajirSilentEnd = new Date(fajirSilent.getTime() + (fajirSilentDuration * 60 * 1000));

            if (fajirSilentEnabled) {
                //Fajir
                if (fajirSilent.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Silent");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Older SDK levels use set. Otherwise setAlarmClock registers a user-visible
                    // alarm clock that the system fires at the exact time, with restore also
                    // serving as the intent shown for that alarm.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, fajirSilent.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajirSilent.getTime(), restore), restore);

                }

                // Checked independently of the start, so a run that falls inside a silent window
                // still schedules the "Normal" alarm that ends it, even though the "Silent" alarm
                // was skipped.
                if (fajirSilentEnd.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Normal");
                    intent.putExtras(bundle);
                    // Takes a new request code, so the end alarm does not overwrite the start
                    // alarm set just before it.
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, fajirSilentEnd.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajirSilentEnd.getTime(), restore), restore);

                }
            }

            //What's the silent time for duhir notification
            duhirSilent = new Date(duhir.getTime() + (duhirSilentTime * 60 * 1000));
            // Computed the same way as for fajir, using duhir's time and duration settings.
            duhirSilentEnd = new Date(duhirSilent.getTime() + (duhirSilentDuration * 60 * 1000));

            // Duhir's pair is set under the same two independent checks as fajir's.
            if (duhirSilentEnabled) {
                //duhir
                if (duhirSilent.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Silent");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, duhirSilent.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(duhirSilent.getTime(), restore), restore);

                }

                if (duhirSilentEnd.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Normal");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, duhirSilentEnd.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(duhirSilentEnd.getTime(), restore), restore);

                }
            }

            //What's the silent time for aser notification
            aserSilent = new Date(aser.getTime() + (aserSilentTime * 60 * 1000));
            aserSilentEnd = new Date(aserSilent.getTime() + (aserSilentDuration * 60 * 1000));

            // Aser's pair is built the same way, using its own settings.
            if (aserSilentEnabled) {
                //aser
                if (aserSilent.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Silent");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, aserSilent.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(aserSilent.getTime(), restore), restore);

                }

                if (aserSilentEnd.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Normal");
                    intent.putExtras(bundle);
                    Log.v("mbg", "silent ends " + aserSilentEnd);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, aserSilentEnd.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(aserSilentEnd.getTime(), restore), restore);

                }
            }


            //What's the silent time for mughrib notification
            mughribSilent = new Date(mughrib.getTime() + (mughribSilentTime * 60 * 1000));
            mughribSilentEnd = new Date(mughribSilent.getTime() + (mughribSilentDuration * 60 * 1000));

            // Mughrib's pair is built the same way, using its own settings.
            if (mughribSilentEnabled) {
                //mughrib
                if (mughribSilent.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Silent");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, mughribSilent.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mughribSilent.getTime(), restore), restore);

                }

                if (mughribSilentEnd.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Normal");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, mughribSilentEnd.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mughribSilentEnd.getTime(), restore), restore);

                }
            }

            //What's the silent time for esha notification
            eshaSilent = new Date(esha.getTime() + (eshaSilentTime * 60 * 1000));
            eshaSilentEnd = new Date(eshaSilent.getTime() + (eshaSilentDuration * 60 * 1000));
            
            // Esha's pair follows the same pattern and is the last one set in each pass.
            if (eshaSilentEnabled) {
                //esha
                if (eshaSilent.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Silent");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, eshaSilent.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(eshaSilent.getTime(), restore), restore);

                }

                if (eshaSilentEnd.compareTo(now) > 0) {

                    bundle.putString("name", "Silent");
                    bundle.putString("SilentOrNormal", "Normal");
                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, eshaSilentEnd.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(eshaSilentEnd.getTime(), restore), restore);

                }
            }

        }
        // Silent mode is scheduled last, so id now counts every alarm set so far in the run;
        // ScheduleTask saves this value.
        Log.v("mbg", "silent ends id " + id);

    }

    /**
     * Sets one alarm dohaTime minutes before each day's duhir time, if the feature is on; it is
     * off by default. With duhir at 12:05 and dohaTime 20, the alarm falls at 11:45.
     */
    private void scheduleDohaNotifications(){
        boolean dohaEnabled = sharedPref.getBoolean("dohaEnabled", false);
        int dohaTime = sharedPref.getInt("dohaTime", 1);
        int dohaSound = sharedPref.getInt("dohaSound", 0);

        // The settings are read first, but when the feature is off nothing is scheduled and no
        // request code is used.
        if(!dohaEnabled)
            return;

        Date dohaDate;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        // The same two passes, today and tomorrow, as in every other schedule method.
        for(int x = 1; x < numberOfDays ; x++) {
            Day day = days.get(x);
            Date duhir = convertToDate(day.getDuhir(), x - 1);
            // Subtracting moves the alarm ahead of duhir; the default of 1 puts it one minute
            // before.
            dohaDate = new Date(duhir.getTime() - (dohaTime * 60 * 1000));

            // Only future moments are scheduled, so once today's moment has passed, only
            // tomorrow's is set.
            if (dohaDate.compareTo(now) > 0) {
                    // The value logged under the label "fajir" is the duhir time returned by
                    // convertToDate.
                    Log.v("mbg", "fajir " + convertToDate(day.getDuhir(), x - 1) + "doha "  + dohaDate + " dohaTime " + dohaTime);
                    // Fixed Arabic title and body; the sound setting goes into the extras as an
                    // int.
                    bundle.putString("name", "صلاة الضحى");
                    bundle.putString("body", "منبه صلاة الضحى");
                    bundle.putInt("sound", dohaSound);
                    intent.putExtras(bundle);
                    // Takes the next request code, so this alarm does not replace another one from
                    // this run.
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, dohaDate.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(dohaDate.getTime(), restore), restore);

            }
        }
    }

    /**
     * Sets one alarm eveningAzkarTime minutes before each day's mughrib time; the feature is off
     * by default. With mughrib at 18:10 and a setting of 15, the alarm is at 17:55.
     */
    private void scheduleEveningAzkarNotifications(){
        boolean eveningAzkarEnabled = sharedPref.getBoolean("eveningAzkarEnabled", false);
        int eveningAzkarTime = sharedPref.getInt("eveningAzkarTime", 1);
        int eveningAzkarSound = sharedPref.getInt("eveningAzkarSound", 0);

        if(!eveningAzkarEnabled)
            return;

        Date eveningAzkarDate;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        for(int x = 1; x < numberOfDays ; x++) {
            Day day = days.get(x);
            Date mughrib = convertToDate(day.getMughrib(), x - 1);
            eveningAzkarDate = new Date(mughrib.getTime() - (eveningAzkarTime * 60 * 1000));

            if (eveningAzkarDate.compareTo(now) > 0) {
                // Logs the mughrib time, under the label "fajir", next to the computed alarm
                // moment.
                Log.v("mbg", "fajir " + convertToDate(day.getMughrib(), x - 1) + "eveningAzkar "  + eveningAzkarDate + " eveningAzkarTime " + eveningAzkarTime);
                bundle.putString("name", "أذكار المساء");
                bundle.putString("body", "منبه أذكار المساء");
                bundle.putInt("sound", eveningAzkarSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, eveningAzkarDate.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(eveningAzkarDate.getTime(), restore), restore);

            }
        }
    }

    /**
     * Sets one alarm morningAzkarTime minutes after each day's fajir time, off by default. Unlike
     * the doha and evening alarms, the offset is added here. With fajir at 04:30 and a setting of
     * 30, the alarm is at 05:00.
     */
    private void scheduleMorningAzkarNotifications(){
        boolean morningAzkarEnabled = sharedPref.getBoolean("morningAzkarEnabled", false);
        int morningAzkarTime = sharedPref.getInt("morningAzkarTime", 1);
        int morningAzkarSound = sharedPref.getInt("morningAzkarSound", 0);

        if(!morningAzkarEnabled)
            return;

        Date morningAzkarDate;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        for(int x = 1; x < numberOfDays ; x++) {
            Day day = days.get(x);
            Date fajir = convertToDate(day.getFajir(), x - 1);
            morningAzkarDate = new Date(fajir.getTime() + (morningAzkarTime * 60 * 1000));

            if (morningAzkarDate.compareTo(now) > 0) {
                bundle.putString("name", "أذكار الصباح");
                bundle.putString("body", "منبه أذكار الصباح");
                bundle.putInt("sound", morningAzkarSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, morningAzkarDate.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(morningAzkarDate.getTime(), restore), restore);

            }
        }
    }

    /**
     * Sets a reminder on evenings whose esha date falls on a Sunday or a Wednesday, fastingTime
     * minutes after esha; no other day gets one. The feature is off by default.
     */
    private void scheduleFastingNotifications(){
        boolean fastingEnabled = sharedPref.getBoolean("fastingEnabled", false);
        // Defaults to 0, which puts the reminder at the esha time itself.
        int fastingTime = sharedPref.getInt("fastingTime", 0);
        int fastingSound = sharedPref.getInt("fastingSound", 0);

        if(!fastingEnabled)
            return;

        Date fastingDate;
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Date now = new Date();
        // Each pass checks the weekday of its own esha date, so a run on Wednesday sets today's
        // reminder if its time is still ahead, and sets nothing for Thursday.
        for(int x = 1; x < numberOfDays ; x++) {
            Day day = days.get(x);
            Date esha = convertToDate(day.getEsha(), x - 1);

            // The day name comes from the esha date being checked, not from today, and is
            // formatted in English whatever the device's locale, as the comparison below expects.
            String dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(esha);

            if (dayName.equals("Sunday") || dayName.equals("Wednesday")) {
                // With esha at 19:40 on a Sunday and fastingTime 30, the reminder is at 20:10.
                fastingDate = new Date(esha.getTime() + (fastingTime * 60 * 1000));

                // As elsewhere, a moment that has passed is skipped, so tonight's reminder is
                // dropped once its time has gone.
                if (fastingDate.compareTo(now) > 0) {
                    bundle.putString("name", "صيام الاثنين والخميس");

                    // Only the body differs between the two days; the title, sound and timing
                    // follow the same path.
                    if(dayName.equals("Sunday"))
                        bundle.putString("body","لا تنسى صيام يوم غد الاثنين");
                    else
                        bundle.putString("body","لا تنسى صيام يوم غد الخميس");

                    bundle.putInt("sound", fastingSound);

                    intent.putExtras(bundle);
                    PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        alarmManager.set(AlarmManager.RTC_WAKEUP, fastingDate.getTime(), restore);
                    else
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fastingDate.getTime(), restore), restore);

                }
            }
        }
    }

    /**
     * Sets a fajir alarm whose minute offset is stored shifted by 60, so the alarm falls at fajir
     * + (fajirAlertTime - 60) minutes. The feature is off by default.
     */
    private void scheduleFajirNotifications(){
        boolean fajirAlertEnabled = sharedPref.getBoolean("fajirAlertEnabled", false);
        int fajirAlertSound = sharedPref.getInt("fajirAlertSound", 0);
        int fajirAlertTime = sharedPref.getInt("fajirAlertTime", 0);

        // A stored 60 would mean an offset of zero and is treated like the feature being off, so
        // this method never sets an alarm at the fajir time itself.
        if ((!fajirAlertEnabled) || (fajirAlertTime == 60))
            return;

        Date fajir;
        Date fajirAlertDate;
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        // Turns the stored value into a signed offset: a stored 30 becomes -30, thirty minutes
        // before fajir, and a stored 90 becomes +30, thirty minutes after. The default of 0 gives
        // -60.
        fajirAlertTime = fajirAlertTime - 60;
        for(int x = 1; x < numberOfDays ; x++){
            Day day = days.get(x);
            fajir = convertToDate(day.getFajir(), x - 1);
            // With fajir at 04:30 and a stored 40, the offset is -20 and the alarm is at 04:10.
            fajirAlertDate = new Date(fajir.getTime() + (fajirAlertTime * 60 * 1000));

            // Only a future moment is set. With a negative offset the alert comes before fajir, so
            // it can already be past while fajir itself is still ahead.
            if (fajirAlertDate.compareTo(now) > 0) {
                bundle.putString("name", "صلاة الفجر");
                bundle.putString("body", "منبه صلاة الفجر");
                bundle.putInt("sound", fajirAlertSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, fajirAlertDate.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajirAlertDate.getTime(), restore), restore);

            }
        }
    }

    /**
     * Sets one alarm for each enabled prayer, EqamaTime minutes after its time. All five are
     * enabled by default, with a 1-minute offset and sound 16, and the body text includes the
     * minute count.
     */
    private void scheduleAfterNotifications(){
        boolean fajirEqamaEnabled = sharedPref.getBoolean("fajirEqamaEnabled", true);
        boolean duhirEqamaEnabled = sharedPref.getBoolean("duhirEqamaEnabled", true);
        boolean aserEqamaEnabled = sharedPref.getBoolean("aserEqamaEnabled", true);
        boolean mughribEqamaEnabled = sharedPref.getBoolean("mughribEqamaEnabled", true);
        boolean eshaEqamaEnabled = sharedPref.getBoolean("eshaEqamaEnabled", true);

        int fajirEqamaTime = sharedPref.getInt("fajirEqamaTime", 1);
        int duhirEqamaTime = sharedPref.getInt("duhirEqamaTime", 1);
        int aserEqamaTime = sharedPref.getInt("aserEqamaTime", 1);
        int mughribEqamaTime = sharedPref.getInt("mughribEqamaTime", 1);
        int eshaEqamaTime = sharedPref.getInt("eshaEqamaTime", 1);

        int fajirEqamaSound = sharedPref.getInt("fajirEqamaSound", 16);
        int duhirEqamaSound = sharedPref.getInt("duhirEqamaSound", 16);
        int aserEqamaSound = sharedPref.getInt("aserEqamaSound", 16);
        int mughribEqamaSound = sharedPref.getInt("mughribEqamaSound", 16);
        int eshaEqamaSound = sharedPref.getInt("eshaEqamaSound", 16);
        Log.v("mbg", "eshaEqamaSound " + eshaEqamaSound);
        Date fajir, duhir, aser, mughrib, esha, fajirEqama, duhirEqama, aserEqama, mughribEqama, eshaEqama;

        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        // Today and tomorrow, as in the other methods.
        for(int x = 1; x < numberOfDays ; x++){
            Day day = days.get(x);
            fajir = convertToDate(day.getFajir(), x - 1);
            duhir = convertToDate(day.getDuhir(), x - 1);
            aser = convertToDate(day.getAser(), x - 1);
            mughrib = convertToDate(day.getMughrib(), x - 1);
            esha = convertToDate(day.getEsha(), x - 1);

            // All five moments are computed for each day even when a prayer is disabled; the
            // enabled flag is tested together with the future check below.
            fajirEqama = new Date(fajir.getTime() + (fajirEqamaTime * 60 * 1000));
            duhirEqama = new Date(duhir.getTime() + (duhirEqamaTime * 60 * 1000));
            aserEqama = new Date(aser.getTime() + (aserEqamaTime * 60 * 1000));
            mughribEqama = new Date(mughrib.getTime() + (mughribEqamaTime * 60 * 1000));
            eshaEqama = new Date(esha.getTime() + (eshaEqamaTime * 60 * 1000));

            //Fajir
            if(fajirEqama.compareTo(now) > 0 && fajirEqamaEnabled) {
                // Fixed Arabic title; the body concatenates the configured minutes, so a setting
                // of 10 shows 10 in the text.
                bundle.putString("name", "إقامة صلاة الفجر");
                bundle.putString("body", "مضى  "+fajirEqamaTime+" د على أذان الفجر");
                bundle.putInt("sound", fajirEqamaSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, fajirEqama.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajirEqama.getTime(), restore), restore);

            }

            // Friday's duhir is the Jumuah prayer, which has no iqama alert; the later alerts stay.
            String dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(duhirEqama);
            // The weekday is taken from each pass's own iqama moment, so a run on Thursday still
            // sets today's duhir alert and skips only tomorrow's.
            if(duhirEqama.compareTo(now) > 0 && duhirEqamaEnabled && !dayName.equals("Friday")) {
                bundle.putString("name", "إقامة صلاة الظهر");
                bundle.putString("body", " مضى "+duhirEqamaTime+" د على أذان الظهر");
                bundle.putInt("sound", duhirEqamaSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(duhirEqama.getTime(), restore), restore);

            }

            // Aser, mughrib and esha follow the same pattern with their own settings and no
            // weekday check.
            if(aserEqama.compareTo(now) > 0 && aserEqamaEnabled) {
                bundle.putString("name", "إقامة صلاة العصر");
                bundle.putString("body", " مضى "+aserEqamaTime+" د على أذان العصر");
                bundle.putInt("sound", aserEqamaSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, aserEqama.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(aserEqama.getTime(), restore), restore);

            }

            if(mughribEqama.compareTo(now) > 0 && mughribEqamaEnabled) {
                bundle.putString("name", "إقامة صلاة المغرب");
                bundle.putString("body", " مضى "+mughribEqamaTime+" د على أذان المغرب");
                bundle.putInt("sound", mughribEqamaSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mughribEqama.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mughribEqama.getTime(), restore), restore);

            }

            if(eshaEqama.compareTo(now) > 0 && eshaEqamaEnabled) {
                bundle.putString("name", "إقامة صلاة العشاء");
                bundle.putString("body", " مضى "+eshaEqamaTime+" د على أذان العشاء");
                bundle.putInt("sound", eshaEqamaSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, eshaEqama.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(eshaEqama.getTime(), restore), restore);

            }
        }
    }

    /**
     * Sets one alarm for each enabled prayer, BeforeTime minutes ahead of its time. The defaults
     * are enabled, 1 minute and sound 0, and the body shows the minutes remaining.
     */
    private void scheduleBeforeNotifications(){
        boolean fajirBeforeEnabled = sharedPref.getBoolean("fajirBeforeEnabled", true);
        boolean duhirBeforeEnabled = sharedPref.getBoolean("duhirBeforeEnabled", true);
        boolean aserBeforeEnabled = sharedPref.getBoolean("aserBeforeEnabled", true);
        boolean mughribBeforeEnabled = sharedPref.getBoolean("mughribBeforeEnabled", true);
        boolean eshaBeforeEnabled = sharedPref.getBoolean("eshaBeforeEnabled", true);

        int fajirBeforeTime = sharedPref.getInt("fajirBeforeTime", 1);
        int duhirBeforeTime = sharedPref.getInt("duhirBeforeTime", 1);
        int aserBeforeTime = sharedPref.getInt("aserBeforeTime", 1);
        int mughribBeforeTime = sharedPref.getInt("mughribBeforeTime", 1);
        int eshaBeforeTime = sharedPref.getInt("eshaBeforeTime", 1);

        int fajirBeforeSound = sharedPref.getInt("fajirBeforeSound", 0);
        int duhirBeforeSound = sharedPref.getInt("duhirBeforeSound", 0);
        int aserBeforeSound = sharedPref.getInt("aserBeforeSound", 0);
        int mughribBeforeSound = sharedPref.getInt("mughribBeforeSound", 0);
        int eshaBeforeSound = sharedPref.getInt("eshaBeforeSound", 0);


        Date fajir, duhir, aser, mughrib, esha, fajirBefore, duhirBefore, aserBefore, mughribBefore, eshaBefore;

        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();

        // Today and tomorrow, as in the other methods.
        for(int x = 1; x < numberOfDays ; x++){
            Day day = days.get(x);
            fajir = convertToDate(day.getFajir(), x - 1);
            duhir = convertToDate(day.getDuhir(), x - 1);
            aser = convertToDate(day.getAser(), x - 1);
            mughrib = convertToDate(day.getMughrib(), x - 1);
            esha = convertToDate(day.getEsha(), x - 1);

            // Subtracting gives a moment before each prayer: duhir at 12:05 with a setting of 10
            // gives 11:55.
            fajirBefore = new Date(fajir.getTime() - (fajirBeforeTime * 60 * 1000));
            duhirBefore = new Date(duhir.getTime() - (duhirBeforeTime * 60 * 1000));
            aserBefore = new Date(aser.getTime() - (aserBeforeTime * 60 * 1000));
            mughribBefore = new Date(mughrib.getTime() - (mughribBeforeTime * 60 * 1000));
            eshaBefore = new Date(esha.getTime() - (eshaBeforeTime * 60 * 1000));

            //Fajir
            if(fajirBefore.compareTo(now) > 0 && fajirBeforeEnabled) {
                // Fixed Arabic title; the minute setting is inserted into the body.
                bundle.putString("name", "اقترب أذان الفجر");
                bundle.putString("body", "بقي "+fajirBeforeTime+" د على أذان الفجر");
                bundle.putInt("sound", fajirBeforeSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajirBefore.getTime(), restore), restore);

            }

            // Duhir, aser, mughrib and esha repeat the fajir steps with their own settings.
            if(duhirBefore.compareTo(now) > 0 && duhirBeforeEnabled) {
                bundle.putString("name", "اقترب أذان الظهر");
                bundle.putString("body", "بقي "+duhirBeforeTime+" د على أذان الظهر");
                bundle.putInt("sound", duhirBeforeSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(duhirBefore.getTime(), restore), restore);

            }

            if(aserBefore.compareTo(now) > 0 && aserBeforeEnabled) {
                bundle.putString("name", "اقترب أذان العصر");
                bundle.putString("body", "بقي "+aserBeforeTime+" د على أذان العصر");
                bundle.putInt("sound", aserBeforeSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, aserBefore.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(aserBefore.getTime(), restore), restore);

            }

            if(mughribBefore.compareTo(now) > 0 && mughribBeforeEnabled) {
                bundle.putString("name", "اقترب أذان المغرب");
                bundle.putString("body", "بقي "+mughribBeforeTime+" د على أذان المغرب");
                bundle.putInt("sound", mughribBeforeSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mughribBefore.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mughribBefore.getTime(), restore), restore);

            }

            if(eshaBefore.compareTo(now) > 0 && eshaBeforeEnabled) {
                bundle.putString("name", "اقترب أذان العشاء");
                bundle.putString("body", "بقي "+eshaBeforeTime+" د على أذان العشاء");
                bundle.putInt("sound", eshaBeforeSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, eshaBefore.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(eshaBefore.getTime(), restore), restore);

            }
        }

    }

    /**
     * Sets one alarm at exactly each enabled prayer time, for today and tomorrow, with that
     * prayer's sound setting, which defaults to 17.
     */
    private void scheduleAdanNotifications(){
        boolean fajirAdanEnabled = sharedPref.getBoolean("fajirAdanEnabled", true);
        boolean duhirAdanEnabled = sharedPref.getBoolean("duhirAdanEnabled", true);
        boolean aserAdanEnabled = sharedPref.getBoolean("aserAdanEnabled", true);
        boolean mughribAdanEnabled = sharedPref.getBoolean("mughribAdanEnabled", true);
        boolean eshaAdanEnabled = sharedPref.getBoolean("eshaAdanEnabled", true);

        Date fajir, duhir, aser, mughrib, esha;

        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Date now = new Date();
        int fajirAdanSound = sharedPref.getInt("fajirAdanSound", 17);
        int duhirAdanSound = sharedPref.getInt("duhirAdanSound", 17);
        int aserAdanSound = sharedPref.getInt("aserAdanSound", 17);
        int mughribAdanSound = sharedPref.getInt("mughribAdanSound", 17);
        int eshaAdanSound = sharedPref.getInt("eshaAdanSound", 17);

        // Two passes, today and tomorrow, each converting all five time strings first.
        for(int x = 1; x < numberOfDays ; x++){
            Day day = days.get(x);
            fajir = convertToDate(day.getFajir(), x - 1);
            duhir = convertToDate(day.getDuhir(), x - 1);
            aser = convertToDate(day.getAser(), x - 1);
            mughrib = convertToDate(day.getMughrib(), x - 1);
            esha = convertToDate(day.getEsha(), x - 1);

            //Fajir
            if(fajir.compareTo(now) > 0 && fajirAdanEnabled) {
                bundle.putString("name", "صلاة الفجر");
                bundle.putString("body", "حان الآن موعد أذان صلاة الفجر");
                bundle.putInt("sound", fajirAdanSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, fajir.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(fajir.getTime(), restore), restore);

            }

            // Duhir's adan alarm is set on Fridays too; only the iqama method checks the weekday.
            if(duhir.compareTo(now) > 0 && duhirAdanEnabled) {
                bundle.putString("name", "صلاة الظهر");
                bundle.putString("body", "حان الآن موعد أذان صلاة الظهر");
                bundle.putInt("sound", duhirAdanSound);
                intent.putExtras(bundle);

                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(duhir.getTime(), restore), restore);

            }

            if(aser.compareTo(now) > 0 && aserAdanEnabled) {
                bundle.putString("name", "صلاة العصر");
                bundle.putString("body", "حان الآن موعد أذان صلاة العصر");
                bundle.putInt("sound", aserAdanSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, aser.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(aser.getTime(), restore), restore);

            }

            if(mughrib.compareTo(now) > 0 && mughribAdanEnabled) {
                bundle.putString("name", "صلاة المغرب");
                bundle.putString("body", "حان الآن موعد أذان صلاة المغرب");
                bundle.putInt("sound", mughribAdanSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, mughrib.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mughrib.getTime(), restore), restore);

            }

            if(esha.compareTo(now) > 0 && eshaAdanEnabled) {
                bundle.putString("name", "صلاة العشاء");
                bundle.putString("body", "حان الآن موعد أذان صلاة العشاء");
                bundle.putInt("sound", eshaAdanSound);
                intent.putExtras(bundle);
                PendingIntent restore = PendingIntent.getBroadcast(context, id++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    alarmManager.set(AlarmManager.RTC_WAKEUP, esha.getTime(), restore);
                else
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(esha.getTime(), restore), restore);

            }
        }

    }

    /**
     * Builds a Date for a clock time on the date numberOfDays days from now. It formats that date
     * as "MM-dd-yyyy HH:mm", keeps the first 11 characters (the date and a space), appends the
     * given time and parses the result with the same pattern, so the time must be in "HH:mm" form.
     * A time of "04:30" with offset 1 gives tomorrow at 04:30 in the device's default time zone.
     */
    private Date convertToDate(String time, int numberOfDays){

        // The parameter hides the field of the same name; the value passed in is the day offset,
        // not the loop bound.
        Calendar now = new GregorianCalendar();
        now.add(Calendar.DATE, numberOfDays);

        Date date = now.getTime();
        Date dateParsed = date;
        SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy HH:mm");
        // substring(0, 11) relies on the formatted date having a fixed width: two digits for month
        // and day, four for the year, two dashes and the space.
        String dateString = formatter.format(date).substring(0, 11);
        dateString = dateString + time;

        try {
            // SimpleDateFormat is lenient by default, so an hour such as "24:10" rolls over to the
            // next day instead of failing.
            dateParsed = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateParsed;
    }

    /**
     * Sets one alarm three seconds from now, with the title "Test", under the fixed request code
     * 1000 rather than the id sequence.
     */
    private void testNotification(){
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Date now = new Date();

        bundle.putString("name", "Test");
        bundle.putString("body", "test alarm");

        intent.putExtras(bundle);

        // Because the request code is fixed, a repeated call replaces the same test alarm instead
        // of adding another.
        PendingIntent restore = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setExact with RTC_WAKEUP wakes the device at wall-clock now plus 3000 ms.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, now.getTime() + 3000, restore);
    }

    /**
     * Schedules a WidgetBroadcast for the next local midnight under request code 100600. The
     * intent and code are the same on every run, so FLAG_UPDATE_CURRENT returns the same
     * PendingIntent, and setting it again replaces the earlier alarm instead of adding one.
     */
    private void setWidgetAlarm(){

        Intent intent = new Intent(context,AlarmReceiver.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First clears any AlarmReceiver alarm under code 100600; because it names a different
        // component, it is a separate PendingIntent from the widget one below.
        PendingIntent restore = PendingIntent.getBroadcast(context, 100600, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        restore.cancel();
        alarmManager.cancel(restore);


        // The midnight broadcast goes to WidgetBroadcast, not to AlarmReceiver.
        Intent intentWidget = new Intent(context,WidgetBroadcast.class);
        PendingIntent restoreWidget = PendingIntent.getBroadcast(context, 100600, intentWidget, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // Resets the hour, minute and second, then adds one day, so a run at 15:20 targets 00:00
        // of the next day. Milliseconds are left as they were, so the alarm lands within the first
        // second after midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);


        Log.v("mbg", "calendar schedule " + calendar.getTime());

        // Older SDK levels use set and others use setExact; neither repeats, so each scheduled
        // midnight alarm fires only once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restoreWidget);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), restoreWidget);
    }

    /**
     * Sets a reminder with fixed Arabic text and sound 15, under request code 12345, after
     * cancelling any earlier one. It uses the mughrib time string of days.get(2), placed on the
     * date six days from now and moved 2700000 ms earlier. On the first call, while
     * firstPurchNotification is still true, it also sets one for tomorrow under code 12346 and
     * then clears the flag, so that second reminder is set only once.
     */
    private void purchaseNotification(){

        cancelPurchaseNotification();
        Date mughrib1, mughrib2;
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Day day = days.get(2);
        mughrib1 = convertToDate(day.getMughrib(), 6);
        // The same millisecond offset is subtracted for both reminders.
        mughrib1 = new Date(mughrib1.getTime() - 2700000);
        Log.v("mbg", "ccccc mughrib1 " + mughrib1);

        bundle.putString("name", "تفعيل التنبيهات");
        bundle.putString("body", "هل تريد سماع تنبيهات الصلاة؟ إضغط هنا لتفعيلها ");
        bundle.putInt("sound", 15);
        intent.putExtras(bundle);

        // 12345 is the code that cancelPurchaseNotification rebuilds.
        PendingIntent restore = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, mughrib1.getTime(), restore);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, mughrib1.getTime(), restore);
        }


        // Defaults to true, so only a call made before the flag has been saved as false enters
        // this branch.
        if(sharedPref.getBoolean("firstPurchNotification", true)){

            // Tomorrow's date, with the same mughrib time string from days.get(2).
            mughrib2 = convertToDate(day.getMughrib(), 1);
            mughrib2 = new Date(mughrib2.getTime() - 2700000);
            Log.v("mbg", "ccccc mughrib2 " + mughrib2);

            bundle.putString("name", "تفعيل التنبيهات");
            bundle.putString("body", "هل تريد سماع تنبيهات الصلاة؟ إضغط هنا لتفعيلها ");
            bundle.putInt("sound", 15);
            intent.putExtras(bundle);

            // A separate request code keeps this alarm from replacing the one under 12345.
            PendingIntent restore1 = PendingIntent.getBroadcast(context, 12346, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, mughrib2.getTime(), restore1);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, mughrib2.getTime(), restore1);
            }

            // commit writes at once, so the flag is stored before the method returns.
            editor.putBoolean("firstPurchNotification", false);
            editor.commit();
        }
    }

    /**
     * Cancels only the reminder under request code 12345; the one under 12346 is not touched here.
     * It uses a plain AlarmReceiver intent, which still matches because extras and flags are
     * ignored when PendingIntents are compared.
     */
    public void cancelPurchaseNotification(){

        Intent intent = new Intent(context,AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT returns the matching PendingIntent if one exists, or creates one, so
        // there is always an object to cancel.
        PendingIntent recreatedIntent = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        recreatedIntent.cancel();
        alarmManager.cancel(recreatedIntent);
    }

    /**
     * Runs all loading and scheduling off the main thread. The methods it calls share the outer
     * instance's days, id and editor, and they run one after another within this single call.
     */
    private class ScheduleTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... param) {
            sharedPref.getBoolean("purchased", true);

                DatabaseHandler db = new DatabaseHandler(context);
                // Loads the day entries; the scheduling loops need at least three of them.
                days = db.getDays(5);
                Log.v("mbg", "ScheduleNotificationscc");
                // The widget's broadcast at the next midnight shows the new day and, through a new
                // run of this class, schedules its alarms.
                setWidgetAlarm();
                // Read after the widget alarm is set, so the midnight refresh stays in place even
                // when notifications are off.
                boolean enabled = sharedPref.getBoolean("enableNotifications", true);

                // Nothing has been scheduled in this run yet, so this uses the count saved by
                // the previous run. With no saved count, the default 0 cancels only request
                // code 0. Cancelling before every run keeps the previous run's last alarms from
                // outliving a shorter new run.
                cancelNotifications();
                // When notifications are disabled, the old alarms have already been cancelled and
                // nothing new is set. The saved count is left unchanged, so later runs keep
                // cancelling the same range.
                if (!enabled) {
                    return "";
                }
                // The call order fixes which request codes each kind of alarm receives.
                // Cancellation goes only by the total count, so the order does not affect it.
                scheduleBeforeNotifications();
                scheduleAdanNotifications();
                scheduleAfterNotifications();
                scheduleFajirNotifications();
                scheduleFastingNotifications();
                scheduleMorningAzkarNotifications();
                scheduleEveningAzkarNotifications();
                scheduleDohaNotifications();

                scheduleSilentMode();
                // id now equals the number of alarms set in this run, the value the next run's
                // cancelNotifications will read.
                editor.putInt("numberOfNotifications", id);
                // commit writes synchronously on this background thread, so the count is stored
                // before doInBackground returns.
                editor.commit();
            return "";
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {

        }
    }
}
