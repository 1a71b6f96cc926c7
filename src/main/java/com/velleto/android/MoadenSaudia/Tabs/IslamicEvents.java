/*
 * Displays a list of Islamic event dates. onCreate sets the title to a fixed Arabic label followed
 * by the Hijri year of tomorrow's date, sets an asset typeface on the title only below Android
 * 6.0, then calls displayEventList. That method fills eventList with one hardcoded Event per Hijri
 * year from 1436 to 1442 plus one empty Event, and hands it to IslamicEventsAdapter, which picks
 * the entry for the current Hijri year and shows its dates.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.android.MoadenSaudia.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

public class IslamicEvents extends AppCompatActivity {

	TextView title;
	AlertDialog.Builder alertDialog;
	ArrayList<Event> eventList;
	ListView lv;
	IslamicEventsAdapter eventsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islamic_events);
		lv = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);

		title.setText("المناسبات الإسلامية " + getYear());
		// Below API 23 the title uses Frutiger2.ttf from assets; from API 23 on it keeps its
		// default typeface.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Frutiger2.ttf");
			title.setTypeface(tf);
		}

		displayEventList();
	}

	private void displayEventList() {
		eventList = new ArrayList<Event>();
		// Arguments follow Event's order: Hijri year, then start, ashora, ramadan, eid, haj,
		// arafah and odha as dd-MM-yyyy strings; for 1441 the ramadan date is 24-04-2020.
		eventList.add(new Event("1436", "24-10-2014", "02-11-2014", "17-06-2015", "17-07-2015", "21-09-2015", "22-09-2015", "23-09-2015"));

		eventList.add(new Event("1437", "14-10-2015", "23-10-2015", "06-06-2016", "05-07-2016", "09-09-2016", "10-09-2016", "11-09-2016"));

		eventList.add(new Event("1438", "02-10-2016", "11-10-2016", "26-05-2017", "25-06-2017", "29-08-2017", "30-08-2017", "31-08-2017"));

		eventList.add(new Event("1439", "21-09-2017", "30-09-2017", "16-05-2018", "14-06-2018", "19-08-2018", "20-08-2018", "21-08-2018"));

		eventList.add(new Event("1440", "10-09-2018", "19-09-2018", "05-05-2019", "04-06-2019", "09-08-2019", "10-08-2019", "11-08-2019"));

		eventList.add(new Event("1441", "31-08-2019", "09-09-2019", "24-04-2020", "23-05-2020", "28-07-2020", "29-07-2020", "30-07-2020"));

		eventList.add(new Event("1442", "20-08-2020", "29-08-2020", "13-04-2021", "12-05-2021", "18-07-2021", "19-07-2021", "20-07-2021"));

		// This eighth entry keeps the list at eight items. The adapter's row count is this list's
		// size while each row reads from its own eight-entry arrays, so adding or removing a year
		// changes the row count and must be matched there.
		eventList.add(new Event("", "", "", "", "", "", "", ""));

		eventsAdapter = new IslamicEventsAdapter(eventList, this);


		lv.setAdapter(eventsAdapter);
	}

	// Hijri year of tomorrow's date
	private String getYear() {
		ISOChronology iso = ISOChronology.getInstanceUTC();
		IslamicChronology islamicChronology = IslamicChronology.getInstanceUTC();

		Calendar calendar = Calendar.getInstance();
		// Adding one day before reading the fields rolls over month and year, so 31 Dec 2019
		// becomes 1 Jan 2020.
		calendar.add(Calendar.DATE, 1);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so +1 gives the 1 to 12 month that LocalDate expects.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// The date is built from local calendar fields in UTC and its start of day is taken in UTC
		// too, so it cannot move to another date. For example, tomorrow 1 Jan 2020 gives "1441".
		LocalDate gregorianDate = new LocalDate(year, month, day, iso);
		LocalDate islamicDate = new LocalDate(gregorianDate.toDateTimeAtStartOfDay(DateTimeZone.UTC), islamicChronology);

		// The year is returned as a decimal string such as "1441" and appended to the title.
		return String.valueOf(islamicDate.getYear());
	}
}
