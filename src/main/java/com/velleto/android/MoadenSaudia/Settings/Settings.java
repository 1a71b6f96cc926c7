/*
 * Builds a fixed table of Row entries once, in onCreate, and shows it as a two-line list of label
 * and current value. A tap on a switch toggles it at once; any other row opens a single-choice
 * dialog whose options come from choices and whose captions come from label. Either way, the new
 * value is committed through MainActivity's shared editor, and changed then reloads, redraws and
 * reschedules. MainActivity.sharedPref and editor must already exist, and changed casts
 * getParent() to MainActivity, so this screen has to run inside it.
 */
package com.velleto.android.MoadenSaudia.Settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.Mosque.Mosque;
import com.velleto.android.MoadenSaudia.Notifications.ScheduleNotifications;
import com.velleto.android.MoadenSaudia.Tabs.Prayers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab 5: lists the settings that the app reads from "userInfo", each with its value, and changes
 * them. Switches are stored with putBoolean, everything else with putInt; a row stands for its
 * reader's default until it is first stored. The last row opens the nearby-mosques screen.
 */
public class Settings extends AppCompatActivity {

    /**
     * The row kind decides how value and label render the stored number and which range choices
     * offers.
     */
    static final int SWITCH = 0, MINUTES = 1, SOUND = 2, CITY = 3, DAYS = 4, FAJIR_ALERT = 5, MOSQUES = 6;

    static class Row {
        final String key, label;
        /**
         * For SWITCH rows, 1 means on and any other value means off; for the other kinds it is the
         * int that is shown and preselected until the key is first stored.
         */
        final int type, byDefault;

        Row(String key, String label, int type, int byDefault) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.byDefault = byDefault;
        }
    }

    final List<Row> rows = new ArrayList<Row>();
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 23 is also the fallback that FirstDay uses when it reads "city".
        rows.add(new Row("city", "المدينة", CITY, 23));
        rows.add(new Row("ramadanTime", "العشاء بعد المغرب بساعتين في رمضان", SWITCH, 1));
        rows.add(new Row("hijriCorrection", "تعديل التاريخ الهجري (أيام)", DAYS, 0));
        rows.add(new Row("enableNotifications", "التنبيهات", SWITCH, 1));

        // Each prayer gets eleven rows, and each key is the prayer name plus a suffix: "aser" +
        // "EqamaTime" gives "aserEqamaTime". Sunrise gets none.
        String[] prayers = {"fajir", "duhir", "aser", "mughrib", "esha"};
        String[] names = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};
        for (int i = 0; i < prayers.length; i++) {
            String prayer = prayers[i], name = names[i];
            rows.add(new Row(prayer + "AdanEnabled", "أذان " + name, SWITCH, 1));
            rows.add(new Row(prayer + "AdanSound", "صوت أذان " + name, SOUND, 17));
            rows.add(new Row(prayer + "BeforeEnabled", "التنبيه قبل أذان " + name, SWITCH, 1));
            rows.add(new Row(prayer + "BeforeTime", "التنبيه قبل أذان " + name + " بـ", MINUTES, 1));
            rows.add(new Row(prayer + "BeforeSound", "صوت التنبيه قبل أذان " + name, SOUND, 0));
            rows.add(new Row(prayer + "EqamaEnabled", "إقامة " + name, SWITCH, 1));
            rows.add(new Row(prayer + "EqamaTime", "الإقامة بعد أذان " + name + " بـ", MINUTES, 1));
            rows.add(new Row(prayer + "EqamaSound", "صوت إقامة " + name, SOUND, 16));
            rows.add(new Row(prayer + "SilentEnabled", "الوضع الصامت لصلاة " + name, SWITCH, 1));
            rows.add(new Row(prayer + "SilentTime", "الصامت بعد أذان " + name + " بـ", MINUTES, 5));
            rows.add(new Row(prayer + "SilentDuration", "مدة الصامت لصلاة " + name, MINUTES, 5));
        }
        rows.add(new Row("silentEnabled", "الوضع الصامت وقت الصلاة", SWITCH, 1));
        rows.add(new Row("silentSoundEnabled", "صوت عند تغيير الوضع الصامت", SWITCH, 0));

        rows.add(new Row("fajirAlertEnabled", "منبه الفجر", SWITCH, 0));
        rows.add(new Row("fajirAlertTime", "وقت منبه الفجر", FAJIR_ALERT, 0));
        rows.add(new Row("fajirAlertSound", "صوت منبه الفجر", SOUND, 0));
        String[][] alerts = {{"fasting", "تنبيه صيام الاثنين والخميس", "بعد العشاء بـ"},
                {"morningAzkar", "أذكار الصباح", "بعد الفجر بـ"},
                {"eveningAzkar", "أذكار المساء", "قبل المغرب بـ"},
                {"doha", "صلاة الضحى", "قبل الظهر بـ"}};
        for (String[] alert : alerts) {
            rows.add(new Row(alert[0] + "Enabled", alert[1], SWITCH, 0));
            // The fasting alert's offset defaults to 0 minutes; the other three default to 1.
            rows.add(new Row(alert[0] + "Time", alert[1] + " " + alert[2], MINUTES, alert[0].equals("fasting") ? 0 : 1));
            rows.add(new Row(alert[0] + "Sound", "صوت " + alert[1], SOUND, 0));
        }
        // The key can be null because choose handles MOSQUES first and value returns before any
        // preference is read, so nothing reaches row.key for this row.
        rows.add(new Row(null, "المساجد القريبة", MOSQUES, 0));

        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the index in rows, because showRows adds exactly one item per
                // row, in the same order.
                choose(rows.get(position));
            }
        });
        showRows();
    }

    void showRows() {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Row row : rows) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("label", row.label);
            item.put("value", value(row));
            items.add(item);
        }
        // A new adapter is built on every call, so the list shows every value committed since the
        // last one.
        listView.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"label", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    String value(Row row) {
        if (row.type == MOSQUES)
            return "";
        if (row.type == SWITCH)
            return MainActivity.sharedPref.getBoolean(row.key, row.byDefault == 1) ? "مفعل" : "غير مفعل";
        return label(row, MainActivity.sharedPref.getInt(row.key, row.byDefault));
    }

    /**
     * The values that a row offers, in order.
     */
    List<Integer> choices(Row row) {
        // These starting values serve MINUTES rows: 0 to 120 in steps of 1, which is 121 choices.
        int from = 0, to = 120, step = 1;
        if (row.type == SOUND)
            to = MainActivity.sounds.length - 1;
        else if (row.type == CITY)
            to = MainActivity.localzedCities.length - 1;
        else if (row.type == DAYS) {
            // The Hijri correction can move the date by at most two days either way.
            from = -2;
            to = 2;
        } else if (row.type == FAJIR_ALERT)
            step = 5;
        List<Integer> choices = new ArrayList<Integer>();
        // For FAJIR_ALERT this yields 0, 5, ..., 120 without 60, which is 24 values, running from
        // 60 minutes before fajir to 60 minutes after.
        for (int value = from; value <= to; value += step)
            // ScheduleNotifications takes a stored 60 for a switched-off fajir alert.
            if (row.type != FAJIR_ALERT || value != 60)
                choices.add(value);
        return choices;
    }

    /**
     * The fajir alert's time is stored 60 above its offset from fajir, as ScheduleNotifications
     * reads it.
     */
    String label(Row row, int value) {
        switch (row.type) {
            case SOUND:
                // A stored index must stay within sounds and localzedCities; choices only offers
                // indexes in those ranges.
                return MainActivity.sounds[value];
            case CITY:
                return MainActivity.localzedCities[value];
            case DAYS:
                return String.valueOf(value);
            // A stored 45 reads as 15 minutes before fajir, and 75 as 15 minutes after.
            case FAJIR_ALERT:
                return value < 60 ? "قبل الفجر بـ " + (60 - value) + " دقيقة" : "بعد الفجر بـ " + (value - 60) + " دقيقة";
            // This covers MINUTES rows.
            default:
                return value + " دقيقة";
        }
    }

    void choose(final Row row) {
        if (row.type == MOSQUES) {
            startActivity(new Intent(this, Mosque.class));
        } else if (row.type == SWITCH) {
            // The toggle starts from the same default that value displays, so the first tap on a
            // row that has never been stored flips what the user saw.
            MainActivity.editor.putBoolean(row.key, !MainActivity.sharedPref.getBoolean(row.key, row.byDefault == 1));
            MainActivity.editor.commit();
            changed(row);
        } else {
            final List<Integer> choices = choices(row);
            String[] labels = new String[choices.size()];
            for (int i = 0; i < labels.length; i++)
                labels[i] = label(row, choices.get(i));
            new AlertDialog.Builder(this)
                    .setTitle(row.label)
                    .setSingleChoiceItems(labels, choices.indexOf(MainActivity.sharedPref.getInt(row.key, row.byDefault)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes labels, and labels were built in the order of
                                    // choices, so it maps straight back to the value.
                                    MainActivity.editor.putInt(row.key, choices.get(which));
                                    MainActivity.editor.commit();
                                    dialog.dismiss();
                                    changed(row);
                                }
                            })
                    .show();
        }
    }

    /**
     * A new city or Ramadan Isha reloads the days; every change redraws the Prayers pages (the
     * Hijri date among them) and reschedules the alarms.
     */
    void changed(Row row) {
        // This reload runs before the redraw below, so the pages are rebuilt after it.
        if (row.key.equals("city") || row.key.equals("ramadanTime"))
            ((MainActivity) getParent()).reloadDatabase();
        if (Prayers.mSectionsPagerAdapter != null)
            Prayers.mSectionsPagerAdapter.notifyDataSetChanged();
        // The alarms are rescheduled on every change, including changes that schedule nothing,
        // such as hijriCorrection.
        new ScheduleNotifications(this);
        // The list is rebuilt so that the changed row shows its new value.
        showRows();
    }
}
