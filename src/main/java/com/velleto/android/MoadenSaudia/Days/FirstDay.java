package com.velleto.android.MoadenSaudia.Days;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.velleto.android.MoadenSaudia.DatabaseHandler;
import com.velleto.android.MoadenSaudia.Day;
import com.velleto.android.MoadenSaudia.Days.Hij.Hij;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;
import com.velleto.android.MoadenSaudia.Tabs.Prayers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Page 1 of the Prayers tab: today's six times, the city and the Hijri date. daysArray starts with
 * yesterday, so today is its index 1.
 */
public class FirstDay extends Fragment {

    /**
     * Name of the last time already passed today; before today's fajir it is "esha". Azkar opens the
     * page that matches it.
     */
    public static String prePrayer = "";

    static final String[] names = {"fajir", "sunrise", "duhir", "aser", "mughrib", "esha"};
    static final String[] labels = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
    static final int[] ids = {R.id.fajir, R.id.sunrise, R.id.duhir, R.id.aser, R.id.mughrib, R.id.esha};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.day, container, false);
        Day today = MainActivity.daysArray.get(1);
        showTimes(rootView, today);

        int city = MainActivity.sharedPref.getInt("city", 23);
        ((TextView) rootView.findViewById(R.id.title)).setText(MainActivity.localzedCities[city]);

        // {day, month name, year}; the month name is also the name of its Arabic string.
        String[] hijri = new Hij(getActivity()).writeIslamicDate(0);
        int month = getResources().getIdentifier(hijri[1], "string", getActivity().getPackageName());
        ((TextView) rootView.findViewById(R.id.date)).setText(hijri[0] + " " + getString(month) + " " + hijri[2] + " هـ");

        prePrayer = prePrayer(today, new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date()));
        return rootView;
    }

    static String[] times(Day day) {
        return new String[]{day.getFajir(), day.getSunrise(), day.getDuhir(), day.getAser(), day.getMughrib(), day.getEsha()};
    }

    static void showTimes(View rootView, Day day) {
        String[] times = times(day);
        for (int i = 0; i < ids.length; i++)
            ((TextView) rootView.findViewById(ids[i])).setText(times[i]);
    }

    /**
     * now is "HH:mm", so it orders with the day's times as text.
     */
    static String prePrayer(Day day, String now) {
        String[] times = times(day);
        String passed = "esha";
        for (int i = 0; i < times.length; i++)
            if (times[i].compareTo(now) <= 0)
                passed = names[i];
        return passed;
    }

    /**
     * Index in cities.csv, which holds the cities in DatabaseHandler's order, of the city nearest
     * to the given point.
     */
    static int nearestCity(Context context, double latitude, double longitude) throws IOException {
        int nearest = 0;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv")));
        String line;
        for (int i = 0; (line = reader.readLine()) != null; i++) {
            String[] city = line.split(",");
            Location.distanceBetween(latitude, longitude, Double.parseDouble(city[1]), Double.parseDouble(city[2]), distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = i;
            }
        }
        reader.close();
        return nearest;
    }

    /**
     * Stores as "city" the city nearest to the last fix (else to the stored "latitude" and
     * "longitude"), shows its days and tells the user.
     */
    public static void findNearestCity(Activity activity) {
        Location location = MainActivity.locationMain;
        double latitude = location != null ? location.getLatitude() : Double.parseDouble(MainActivity.sharedPref.getString("latitude", "0"));
        double longitude = location != null ? location.getLongitude() : Double.parseDouble(MainActivity.sharedPref.getString("longitude", "0"));
        int city;
        try {
            city = nearestCity(activity, latitude, longitude);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MainActivity.editor.putInt("city", city);
        MainActivity.editor.commit();

        MainActivity.daysArray = MainActivity.databaseHandler.getDays(8);
        if (Prayers.mSectionsPagerAdapter != null)
            Prayers.mSectionsPagerAdapter.notifyDataSetChanged();
        Toast.makeText(activity, "تم اختيار مدينة " + MainActivity.localzedCities[city], Toast.LENGTH_LONG).show();
    }

    /**
     * Fills every placed home-screen widget with today's times for the stored city. It runs in
     * receivers too, where MainActivity may never have run, so it opens its own database.
     */
    public static void updateWidget(Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        try {
            databaseHandler.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String[] times = times(databaseHandler.getDays(1).get(1));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        for (int i = 0; i < ids.length; i++)
            views.setTextViewText(ids[i], labels[i] + "\n" + times[i]);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetBroadcast.class)), views);
    }
}
