/*
 * Builds one later-day page: it reads its page number from the fragment arguments, fills the six
 * times through FirstDay.showTimes from the shared daysArray, and heads the page with that day's
 * weekday and Gregorian date.
 */
package com.velleto.android.MoadenSaudia.Days;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Pages 2 to 8 of the Prayers tab: page n shows the day n - 1 days after today, which is index n
 * of daysArray.
 */
public class SecondDay extends Fragment {

    /**
     * Ordered from Sunday so that Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
     * Saturday, indexes it after subtracting one; Saturday gives 7 - 1 = 6.
     */
    static final String[] weekDays = {"الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int section = getArguments().getInt("section_number");
        View rootView = inflater.inflate(R.layout.day, container, false);
        FirstDay.showTimes(rootView, MainActivity.daysArray.get(section));

        Calendar day = Calendar.getInstance();
        // Page 2 adds one day (tomorrow) and page 8 adds seven, the same offset as its daysArray
        // index.
        day.add(Calendar.DATE, section - 1);
        ((TextView) rootView.findViewById(R.id.title)).setText(weekDays[day.get(Calendar.DAY_OF_WEEK) - 1]);
        ((TextView) rootView.findViewById(R.id.date)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime()));
        return rootView;
    }
}
