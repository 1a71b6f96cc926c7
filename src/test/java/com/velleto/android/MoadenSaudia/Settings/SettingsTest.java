/*
 * Robolectric test that opens the settings tab of a launched MainActivity, clicks its rows and
 * checks what each choice changes: the row's shown value, the stored pref and, through the
 * alarms() string, the AlarmReceiver alarms that follow. row() finds a row by its label in the
 * list adapter and value() reads its shown value. choose() clicks the row, picks a dialog item
 * when index is 0 or more, idles and returns the new value. All three read the settings field, so
 * it must be set first.
 */
package com.velleto.android.MoadenSaudia.Settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.ListView;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.Days.Hij.Hij;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.Mosque.Mosque;
import com.velleto.android.MoadenSaudia.R;
import com.velleto.android.MoadenSaudia.Notifications.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Settings settings;

    /**
     * Each adapter item is a Map with "label" and "value" keys; the first row whose label matches
     * is returned.
     */
    int row(String label) {
        for (int i = 0; ; i++)
            if (label.equals(((Map<?, ?>) settings.listView.getAdapter().getItem(i)).get("label")))
                return i;
    }

    String value(String label) {
        return (String) ((Map<?, ?>) settings.listView.getAdapter().getItem(row(label))).get("value");
    }

    /** Clicks the row labelled label and, for a choice, the item at index; returns the row's value. */
    String choose(String label, int index) {
        settings.listView.performItemClick(null, row(label), 0);
        // An index of -1 is for rows that act on a click alone, with no choice dialog, such as
        // on/off rows and the mosques link.
        if (index >= 0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        App.idle();
        return value(label);
    }

    /** The extras of the alarms that go to AlarmReceiver, as "name|body|sound@time". */
    static String alarms() {
        // One line per alarm, so contains() can test a name, body and sound together; a missing
        // "sound" extra shows as -1.
        StringBuilder all = new StringBuilder();
        for (ScheduledAlarm alarm : shadowOf(App.context().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmReceiver.class.getName().equals(intent.getComponent().getClassName()))
                all.append(intent.getStringExtra("name")).append('|').append(intent.getStringExtra("body")).append('|')
                        .append(intent.getIntExtra("sound", -1)).append('@').append(alarm.triggerAtTime).append('\n');
        }
        return all.toString();
    }

    @Test
    public void settingsStoreTheirValuesAndTakeEffect() {
        MainActivity main = App.launch();
        // The Hijri date is saved before the correction changes, so that the later date can be
        // compared with it.
        String hijri = App.text(App.page(App.tab(main, 0), 1), R.id.date);
        App.runTasksAtOnce();
        settings = (Settings) App.tab(main, 4);
        assertEquals("الدمام", value("المدينة"));
        assertEquals("هاتف", value("صوت أذان الظهر"));
        assertEquals("مفعل", value("أذان الفجر"));
        assertEquals("10 دقيقة", value("الإقامة بعد أذان الفجر بـ"));
        assertEquals("قبل الفجر بـ 10 دقيقة", value("وقت منبه الفجر"));

        assertEquals("جدة", choose("المدينة", 75));
        assertEquals(75, App.prefs().getInt("city", -1));
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());

        assertEquals("غير مفعل", choose("أذان الفجر", -1));
        assertFalse(App.prefs().getBoolean("fajirAdanEnabled", true));
        assertFalse(alarms().contains("حان الآن موعد أذان صلاة الفجر"));
        assertTrue(alarms().contains("حان الآن موعد أذان صلاة الظهر"));

        assertEquals("7 دقيقة", choose("الإقامة بعد أذان المغرب بـ", 7));
        assertEquals(7, App.prefs().getInt("mughribEqamaTime", -1));
        // "|16@" pins the iqama alarm's sound extra, followed by the start of its time.
        assertTrue(alarms().contains("إقامة صلاة المغرب| مضى 7 د على أذان المغرب|16@"));

        assertEquals(MainActivity.sounds[3], choose("صوت أذان الظهر", 3));
        assertEquals(3, App.prefs().getInt("duhirAdanSound", -1));
        assertTrue(alarms().contains("حان الآن موعد أذان صلاة الظهر|3@"));

        assertEquals("1", choose("تعديل التاريخ الهجري (أيام)", 3));
        assertEquals(1, App.prefs().getInt("hijriCorrection", 0));
        String moved = App.text(App.page(App.tab(main, 0), 1), R.id.date);
        assertNotEquals(hijri, moved);
        assertTrue(moved.startsWith(new Hij(main).writeIslamicDate(0)[0] + " "));
        // After the city choice, today's page shows the "jeddah" row.
        assertArrayEquals(App.row("jeddah", 0), App.shownTimes(App.page(main.getCurrentActivity(), 1)));

        settings = (Settings) App.tab(main, 4);
        assertEquals("غير مفعل", choose("التنبيهات", -1));
        assertFalse(App.prefs().getBoolean("enableNotifications", true));
        // An empty string means no alarm to AlarmReceiver is left.
        assertEquals("", alarms());

        choose("المساجد القريبة", -1);
        assertEquals(Mosque.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }
}
