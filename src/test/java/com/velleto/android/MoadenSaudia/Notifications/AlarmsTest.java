/*
 * Robolectric tests that set prefs, run the app's notification scheduling and then read back what
 * the shadow AlarmManager holds. alarms() keeps the alarms whose saved PendingIntent targets
 * AlarmReceiver. find() picks one of them by its "name" and "body" extras and its exact trigger
 * time. at() builds an expected trigger time from an "HH:mm" string of App.row plus day and minute
 * offsets. Each test commits prefs, calls reschedule(), then reads alarms(); some tests also fire
 * an alarm or call AlarmReceiver directly and check the notification or ringer mode that results.
 */
package com.velleto.android.MoadenSaudia.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.DatabaseHandler;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Indexed by p together with COLUMNS and the before and iqama arrays, so all four must keep
     * the same prayer order.
     */
    static final String[] PRAYERS = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};
    static final int[] COLUMNS = {0, 2, 3, 4, 5};   // of App.row: the adhan times, without sunrise

    /** The alarms that go to AlarmReceiver. */
    static List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>();
        // Alarms aimed at any other component are dropped, so the counts below compare only
        // AlarmReceiver's alarms with numberOfNotifications.
        for (ScheduledAlarm alarm : shadowOf(App.context().getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (AlarmReceiver.class.getName().equals(intent(alarm).getComponent().getClassName()))
                alarms.add(alarm);
        return alarms;
    }

    static Intent intent(ScheduledAlarm alarm) {
        // The saved Intent is the one the PendingIntent was made from, and it is where the extras
        // and target component are read.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The alarm named name and bodied body at the time, or null. */
    static ScheduledAlarm find(String name, String body, long time) {
        for (ScheduledAlarm alarm : alarms()) {
            Bundle extras = intent(alarm).getExtras();
            // A null body matches any body; the trigger time must equal the expected millisecond
            // exactly, and the first match is returned.
            if (name.equals(extras.getString("name")) && (body == null || body.equals(extras.getString("body")))
                    && alarm.triggerAtTime == time)
                return alarm;
        }
        return null;
    }

    /** Epoch ms of "HH:mm" on the day daysFromToday after today. */
    static long at(String time, int daysFromToday, int plusMinutes) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        // Calendar is lenient, so out-of-range minutes roll over: "04:03" with -7 sets minute -4
        // and gives 03:56, and "23:58" with +5 gives 00:03 of the next day.
        day.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)) + plusMinutes);
        // Seconds and milliseconds are zeroed so the result can equal an alarm's triggerAtTime
        // exactly in find().
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    static void reschedule() {
        App.runTasksAtOnce();
        new ScheduleNotifications(App.context());
        App.idle();
    }

    @Test
    public void launchSchedulesTodaysAndTomorrowsAlarmsAndAnAdhanPostsItsNotification() throws Exception {
        App.prefs().edit().putInt("city", 26).commit();
        App.launch();
        // Taken after launch; every check below is guarded by a time later than this, so only
        // alarms still ahead are looked for.
        long now = System.currentTimeMillis();

        List<Integer> codes = new ArrayList<Integer>();
        for (ScheduledAlarm alarm : alarms())
            codes.add(shadowOf(alarm.operation).getRequestCode());
        Collections.sort(codes);
        // Request codes must be exactly 0 to n-1, where n is the stored numberOfNotifications: for
        // n = 12 the sorted codes are 0..11, and a gap or duplicate fails the loop.
        assertEquals(App.prefs().getInt("numberOfNotifications", -1), codes.size());
        for (int i = 0; i < codes.size(); i++)
            assertEquals(i, (int) codes.get(i));

        // Minute offsets in PRAYERS order: the early alert comes before[p] minutes ahead of the
        // adhan and the iqama iqama[p] minutes after it, so a maghrib at 18:10 expects 18:00 and
        // 18:13.
        int[] before = {5, 5, 5, 10, 5}, iqama = {10, 10, 10, 3, 10};
        ScheduledAlarm adhan = null;
        for (int day = 0; day < 2; day++) {
            String[] times = App.row("reyad", day);
            for (int p = 0; p < 5; p++) {
                String time = times[COLUMNS[p]];
                if (at(time, day, 0) > now)
                    assertNotNull(adhan = find("صلاة " + PRAYERS[p], "حان الآن موعد أذان صلاة " + PRAYERS[p], at(time, day, 0)));
                if (at(time, day, -before[p]) > now)
                    assertNotNull(find("اقترب أذان " + PRAYERS[p], "بقي " + before[p] + " د على أذان " + PRAYERS[p], at(time, day, -before[p])));
                // p != 1 skips duhir's iqama on both days, whatever the weekday; the null body
                // makes the match on name and time only.
                if (at(time, day, iqama[p]) > now && p != 1)   // duhir's, on a Friday, is left out
                    assertNotNull(find("إقامة صلاة " + PRAYERS[p], null, at(time, day, iqama[p])));
            }
        }

        // Sending the saved PendingIntent delivers its broadcast to AlarmReceiver, as the system
        // would at trigger time.
        adhan.operation.send(App.context(), 0, null);
        App.idle();
        NotificationManager manager = App.context().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(intent(adhan).getStringExtra("name"), shadowOf(notification).getContentTitle().toString());
        assertEquals(intent(adhan).getStringExtra("body"), shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        String sound = "android.resource://" + App.context().getPackageName() + "/" + R.raw.telephone;
        // The sound is read from the notification's channel, since on Android 8 and later the
        // channel, not the notification, carries the sound.
        assertEquals(sound, manager.getNotificationChannel(notification.getChannelId()).getSound().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("cameFromNotification"));
    }

    @Test
    public void silentAlarmsSwitchTheRingerWithoutMainActivity() {
        // Clears MainActivity's static prefs so that the receiver runs as if MainActivity had not
        // been created.
        MainActivity.sharedPref = null;
        AudioManager audio = App.context().getSystemService(AudioManager.class);
        // One Intent is reused and putExtra changes it in place, so after the second call it
        // carries "Normal", and that is what the last call sends.
        Intent silent = new Intent(App.context(), AlarmReceiver.class).putExtra("name", "Silent").putExtra("SilentOrNormal", "Silent");
        new AlarmReceiver().onReceive(App.context(), silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        new AlarmReceiver().onReceive(App.context(), silent.putExtra("SilentOrNormal", "Normal"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // With silentSoundEnabled unset, neither switch posts a notification; once it is set, one
        // call posts one.
        assertEquals(0, shadowOf(App.context().getSystemService(NotificationManager.class)).size());

        App.prefs().edit().putBoolean("silentSoundEnabled", true).commit();
        new AlarmReceiver().onReceive(App.context(), silent);
        assertEquals(1, shadowOf(App.context().getSystemService(NotificationManager.class)).size());
    }

    @Test
    @Config(qualifiers = "ar")
    public void offsetsOfBeforeEqamaFajirAlertAndSilentWindow() throws Exception {
        // No city is stored, so times are compared with the "dmmam" row.
        new DatabaseHandler(App.context()).createDataBase();
        // Traced for a fajir at 04:30 tomorrow: early alert at 04:23, fajir alert at 04:15 (45
        // stored, so 15 minutes before), silent at 04:45 and normal again at 05:05.
        App.prefs().edit().putInt("fajirBeforeTime", 7).putInt("fajirEqamaTime", 20).putInt("mughribEqamaTime", 3)
                .putBoolean("fajirAlertEnabled", true).putInt("fajirAlertTime", 45)
                .putBoolean("silentEnabled", true).putInt("fajirSilentTime", 15).putInt("fajirSilentDuration", 20).commit();
        reschedule();
        String[] tomorrow = App.row("dmmam", 1);
        assertNotNull(find("اقترب أذان الفجر", "بقي 7 د على أذان الفجر", at(tomorrow[0], 1, -7)));
        // The body starts with a space, and find() compares it exactly.
        assertNotNull(find("إقامة صلاة المغرب", " مضى 3 د على أذان المغرب", at(tomorrow[4], 1, 3)));
        // No iqama alert for Friday's duhir (Jumuah); the later ones stay.
        boolean friday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(at(tomorrow[2], 1, 1)).equals("Friday");
        // The duhir iqama alarm must exist exactly when tomorrow is not a Friday.
        assertEquals(!friday, find("إقامة صلاة الظهر", null, at(tomorrow[2], 1, 1)) != null);
        assertNotNull(find("إقامة صلاة العصر", null, at(tomorrow[3], 1, 1)));
        assertNotNull(find("صلاة الفجر", "منبه صلاة الفجر", at(tomorrow[0], 1, -15)));
        ScheduledAlarm silent = find("Silent", null, at(tomorrow[0], 1, 15)), normal = find("Silent", null, at(tomorrow[0], 1, 35));
        assertEquals("Silent", intent(silent).getStringExtra("SilentOrNormal"));
        assertEquals("Normal", intent(normal).getStringExtra("SilentOrNormal"));

        // With the +60 that the stored value carries, 60 would fall on the adhan: that is off.
        App.prefs().edit().putInt("fajirAlertTime", 60).commit();
        reschedule();
        // Once 60 is stored, no alarm at all may carry the fajir alert's body.
        for (ScheduledAlarm alarm : alarms())
            assertTrue(!"منبه صلاة الفجر".equals(intent(alarm).getStringExtra("body")));
    }

    @Test
    @Config(qualifiers = "ar")
    public void fastingAlertOnlyOnSundayAndWednesdayEvenings() throws Exception {
        new DatabaseHandler(App.context()).createDataBase();
        // With fastingTime 60, the alert falls 60 minutes after the esha time in row column 5.
        App.prefs().edit().putBoolean("fastingEnabled", true).putInt("fastingTime", 60).commit();
        reschedule();
        int found = 0;
        for (ScheduledAlarm alarm : alarms()) {
            if (!"صيام الاثنين والخميس".equals(intent(alarm).getStringExtra("name")))
                continue;
            found++;
            String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(alarm.triggerAtTime);
            assertTrue(day, day.equals("Sunday") || day.equals("Wednesday"));
            // A Sunday alert names Monday and a Wednesday alert names Thursday, the next day's
            // fast.
            assertTrue(intent(alarm).getStringExtra("body").endsWith(day.equals("Sunday") ? "الاثنين" : "الخميس"));
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        int weekDay = tomorrow.get(Calendar.DAY_OF_WEEK);
        // Tomorrow's alert is checked by time only when tomorrow is one of the two days.
        if (weekDay == Calendar.SUNDAY || weekDay == Calendar.WEDNESDAY)
            assertNotNull(find("صيام الاثنين والخميس", null, at(App.row("dmmam", 1)[5], 1, 60)));
        assertTrue(found <= 1);
    }

    @Test
    public void switchingNotificationsOffCancelsEveryAlarm() throws Exception {
        new DatabaseHandler(App.context()).createDataBase();
        App.prefs().edit().putBoolean("silentEnabled", true).commit();
        reschedule();
        // Silent switching adds alarms; once it is off, the count must drop back to the stored
        // numberOfNotifications.
        assertTrue(alarms().size() > 10);
        App.prefs().edit().putBoolean("silentEnabled", false).commit();
        reschedule();
        assertEquals(App.prefs().getInt("numberOfNotifications", -1), alarms().size());
        App.prefs().edit().putBoolean("enableNotifications", false).commit();
        reschedule();
        assertEquals(0, alarms().size());
    }
}
