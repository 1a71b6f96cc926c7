/*
 * Backs the event list in IslamicEvents. The constructor works out the Hijri year of tomorrow's
 * date, takes the Event whose year string equals it, and copies that event's seven dates plus a
 * blank into eventsArray. getView then pairs eventsNames[position] with eventsArray.get(position)
 * in a freshly inflated events_row view. The row count comes from the list passed to super, so
 * that list must have as many entries as the two eight-entry arrays; the list given by
 * IslamicEvents has eight.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velleto.android.MoadenSaudia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

public class IslamicEventsAdapter extends ArrayAdapter<Event> {

	private List<Event> eventsList;
	private Context context;
	private Event currentEvent;
	private ArrayList<String> eventsArray;

	public IslamicEventsAdapter(List<Event> eventList, Context ctx) {
		// Passing eventList to super makes getCount return its size, while the rows read their
		// dates from currentEvent, not from the list item at each position.
		super(ctx, R.layout.events_row, eventList);
		this.eventsList = eventList;
		this.context = ctx;

		currentEvent = null;
		String currentYear = getYear();
		// Logs the computed year under tag "mbg" at verbose level.
		Log.v("mbg", currentYear);
		// With no break the last matching Event wins; the empty entry never matches because
		// getYear never returns an empty string.
		for (Event event : eventList) {
			if (event.getYear().equals(currentYear))
				currentEvent = event;
		}
		// No dates known for this year: show empty dates
		if (currentEvent == null)
			currentEvent = new Event("", "", "", "", "", "", "", "");

		eventsArray = new ArrayList<>();
		eventsArray.add(currentEvent.getStart());
		eventsArray.add(currentEvent.getAshora());
		eventsArray.add(currentEvent.getRamadan());
		eventsArray.add(currentEvent.getEid());
		eventsArray.add(currentEvent.getHaj());
		eventsArray.add(currentEvent.getArafah());
		eventsArray.add(currentEvent.getOdha());
		// Blank date for the eighth row, whose name is the note in eventsNames; both arrays must
		// stay aligned by index.
		eventsArray.add("");
	}

	/**
	 * Holds a row's two TextViews; here it is local to getView and not attached to the row, so
	 * each call looks the views up again.
	 */
	private static class EventHolder {
		public TextView nameTextView;
		public TextView dateTextView;
	}

	private String[] eventsNames = new String[]{
			"بداية السنة الهجرية"
			, "عاشوراء"
			, "رمضان"
			, "عيد الفطر"
			, "أول أيام الحج"
			, "يوم عرفة"
			, "عيد الأضحى"
			, "*التوقيت الصحيح يعتمد على الرؤية الشرعية"
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventHolder eventHolder = new EventHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is not reused; with a null parent
		// the root's layout params from the XML are not applied.
		View rowView = inflater.inflate(R.layout.events_row, null);

		eventHolder.nameTextView = (TextView) rowView.findViewById(R.id.name);
		eventHolder.dateTextView = (TextView) rowView.findViewById(R.id.goDate);


		eventHolder.nameTextView.setText(eventsNames[position]);
		// Position 2 pairs the third name with the ramadan date, such as 24-04-2020 when the
		// current year is 1441; position 7 shows the note with an empty date.
		eventHolder.dateTextView.setText(eventsArray.get(position));
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Frutiger2.ttf");
			eventHolder.dateTextView.setTypeface(tf);
			eventHolder.nameTextView.setTypeface(tf);
		}

		return rowView;
	}

	// Hijri year of tomorrow's date
	private String getYear() {
		ISOChronology iso = ISOChronology.getInstanceUTC();
		IslamicChronology islamicChronology = IslamicChronology.getInstanceUTC();

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// Same conversion as IslamicEvents.getYear, so both give the same year when run on the
		// same day.
		LocalDate gregorianDate = new LocalDate(year, month, day, iso);
		LocalDate islamicDate = new LocalDate(gregorianDate.toDateTimeAtStartOfDay(DateTimeZone.UTC), islamicChronology);

		return String.valueOf(islamicDate.getYear());
	}
}
