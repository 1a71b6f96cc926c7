/*
 * Converts a Gregorian date held in a Calendar into a Julian day number, and then into a tabular
 * Hijri date, returning both sets of fields in one array. The Context constructor puts the
 * "userInfo" preferences into static fields, and kuwaiticalendar reads a stored day correction
 * from them. Some Hij must therefore be built with a Context before any instance converts.
 * writeIslamicDate keeps the Hijri fields and turns the month index into a name.
 */
package com.velleto.android.MoadenSaudia.Days.Hij;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Hij {
    public static SharedPreferences sharedPref;
    public static SharedPreferences.Editor editor;
	/**
	 * Starts at the current time. Each kuwaiticalendar call moves this calendar by its correction,
	 * so repeated calls on one instance keep shifting it.
	 */
	Calendar today = Calendar.getInstance();

	public Hij(int d, int m, int y) {
		// Calendar months are 0-based, so m is 0 for January.
		today.set(y, m, d);
	}

    public Hij(Context context) {
        sharedPref = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);

        editor = sharedPref.edit();
    }

	public void setDate(int d, int m, int y) {
	}

	public double[] kuwaiticalendar(boolean addOrRemoveDay, int correction) {

		int toBeAdded;
		if (addOrRemoveDay) {
			toBeAdded = 1;
		} else {
			toBeAdded = 0;
		}

		int dayIsBeforeSunset = 1 - toBeAdded;

		if (addOrRemoveDay) {
			long plusSun = today.getTimeInMillis() + dayIsBeforeSunset
					* (1000 * 60 * 60 * 24);
			today.setTimeInMillis(plusSun);
		}

        // The stored "hijriCorrection" days are added to the argument, and both together move the
        // date.
        correction += sharedPref.getInt("hijriCorrection", 0);

        today.add(Calendar.DATE,correction);

		// get the major date values
		double day = today.get(Calendar.DAY_OF_MONTH);
		double month = today.get(Calendar.MONTH);
		double year = today.get(Calendar.YEAR);

		// January and February become months 13 and 14 of the previous year, so any leap day falls
		// at the end of the shifted year.
		month += 1; // origin-0
		if (month < 3) {
			year -= 1;
			month += 12;
		}

		double a = Math.floor(year / 100.);
		// For January 2000 the year is 1999, so a is 19 and bs is 2 - 19 + 4 = -13.
		double bs = 2 - a + Math.floor(a / 4);

		if (year < 1583)
			bs = 0;
		if (year == 1582) {

			if (month > 10)
				bs = -10;
			if (month == 10) {
				bs = day > 4 ? -10 : 0;
			}
		}

		// For 1 January 2000: 2452653 + 428 + 1 - 13 - 1524 = 2451545.
		double jd = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001
				* (month + 1)) + day + bs - 1524;

		// DaysBetweenDates
		double noOfDaysSinceStart = 0;
		if (jd > 2299160) {
			double iA = Math.floor((jd - 1867216.25) / 36524.25);
			noOfDaysSinceStart = (jd + 1 + iA - Math.floor(iA / 4));
		} else {
			noOfDaysSinceStart = jd;
		}

		double iB = noOfDaysSinceStart + 1524;
		double iC = Math.floor((iB - 122.1) / 365.25);
		double iD = Math.floor(365.25 * iC);
		double iE = Math.floor((iB - iD) / 30.6001);

		// today's date
		day = iB - iD - Math.floor(30.6001 * iE);
		month = iE - 1;

		if (month > 12) {
			iC = iC + 1;
			month = iE - 13.;
		}

		year = iC - 4716;

		double islamicDate = jd - 1948084;
		// Counts whole 30-year cycles of 10631 days; 354.3666… is 10631 / 30, the mean year, so z
		// is the year inside the cycle.
		double cyc = Math.floor(islamicDate / 10631.);
		islamicDate = islamicDate - 10631 * cyc;
		double z = Math.floor((islamicDate - 0.1335) / 354.3666666666667);
		double iY = (cyc * 30) + z;
		double dayOfYear = islamicDate - Math.floor(354.3666666666667 * z + 0.1335);
		double iM = Math.floor((dayOfYear + 28.5001) / 29.5);
		// Keeps the last days of the year in month 12, so the index in writeIslamicDate stays
		// within the 12 names.
		if (iM == 13)
			iM = 12;
		double iD1 = dayOfYear - Math.floor(29.5001 * iM - 29);
		double weekDay = gmod(jd + 1, 7);

		// Holds the Gregorian day, the 0-based month and the year, then jd - 1 and the weekday,
		// then the Hijri day, the 0-based month and the year.
		double[] ret = new double[] { day, month - 1, year, jd - 1, weekDay, iD1,
				iM - 1, iY };

		return (ret);
	}

	/*
	 * calendar type - Islamic Kuwaiti calendar
	 */
	public String[] writeIslamicDate(int correction) {

		String monthes[] = { "Moharm", "Safar", "RabeaAol", "RabeaTani", "JomadaOla",
				"JomadaAkhera", "Rajab", "Shaaban", "Ramadan", "Shawal",
				"DuAlqeada", "DuAlhija" };

		double[] iDate = kuwaiticalendar(true, correction);


		Double day = iDate[5], month = iDate[6], year = iDate[7];

        return new String[]{String.valueOf(day.intValue()) , monthes[month.intValue()] , String.valueOf(year.intValue())};
	}

	public double gmod(double n, double m) {
		// Java's % keeps the dividend's sign, so gmod(-3, 7) is (-3 + 7) % 7 = 4.
		return ((n % m) + m) % m;
	}
}
