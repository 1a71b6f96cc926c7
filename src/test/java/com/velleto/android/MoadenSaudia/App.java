package com.velleto.android.MoadenSaudia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: starting the app as Android does, and reading what it shows and stores. */
public class App {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * MainActivity as Android starts it. The AsyncTasks that it starts run, as on a device, after
     * the code that starts them.
     */
    public static MainActivity launch() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Runnable task : tasks)
            task.run();
        idle();
        return main;
    }

    /** AsyncTasks (ScheduleNotifications') run to their end when they are started. */
    public static void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Switches MainActivity to tab i and returns that tab's activity. On a device every context
     * reaches the one alarm service; Robolectric keeps alarms apart for each context that a tab's
     * activity is made with, so the tab is given the application's.
     */
    public static Activity tab(MainActivity main, int i) {
        main.getTabHost().setCurrentTab(i);
        idle();
        Activity tab = main.getCurrentActivity();
        ((ShadowContextImpl) Shadow.extract(tab.getBaseContext())).setSystemService(Context.ALARM_SERVICE,
                context().getSystemService(Context.ALARM_SERVICE));
        return tab;
    }

    /** The view of page i of a FragmentPagerAdapter on the pager R.id.pager. */
    public static View page(Activity activity, int i) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The six times of Model.sqlite's row for the city, daysFromToday after today. */
    public static String[] row(String city, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("Model.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT ZFAJIR, ZSUNRISE, ZDUHIR, ZASER, ZMUGHRIB, ZESHA FROM ZDAY WHERE ZDATE = ?",
                new String[]{new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(day.getTime()) + city});
        cursor.moveToFirst();
        String[] times = new String[6];
        for (int i = 0; i < 6; i++)
            times[i] = cursor.getString(i);
        cursor.close();
        db.close();
        return times;
    }

    public static final int[] TIME_IDS = {R.id.fajir, R.id.sunrise, R.id.duhir, R.id.aser, R.id.mughrib, R.id.esha};

    public static String[] shownTimes(View root) {
        String[] times = new String[6];
        for (int i = 0; i < 6; i++)
            times[i] = text(root, TIME_IDS[i]);
        return times;
    }
}
