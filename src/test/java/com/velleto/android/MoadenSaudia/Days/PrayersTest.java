/*
 * Checks the Prayers tab and the day logic behind it. The first test stores Jeddah, launches, and
 * walks the pager: page 1 is today with the Hijri date, pages 2 to 8 are the following days with a
 * Gregorian date, and page 0 is the night, with midnight, the last third and a hadith that changes
 * on each visit. The other tests call the helpers directly: the Esha correction in
 * DatabaseHandler, Hij's conversion, Midnight.nightTimes and FirstDay.prePrayer.
 */
package com.velleto.android.MoadenSaudia.Days;

import android.app.Activity;
import android.view.View;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.DatabaseHandler;
import com.velleto.android.MoadenSaudia.Day;
import com.velleto.android.MoadenSaudia.Days.Hij.Hij;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;
import com.velleto.android.MoadenSaudia.Tabs.Prayers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {
    @Test
    public void prayersTabShowsTheStoredCitysDaysAndNight() {
        // The launch reads city 75 (jeddah), so it is committed first. The launched activity is
        // the Prayers tab.
        App.prefs().edit().putInt("city", 75).commit();
        MainActivity main = App.launch();
        Activity prayers = main.getCurrentActivity();

        // Page 1 is today. It shows the city title, the six times of the database row for day 0,
        // and the Hijri date built from writeIslamicDate's day, month and year.
        View today = App.page(prayers, 1);
        assertEquals("جدة", App.text(today, R.id.title));
        assertArrayEquals(App.row("jeddah", 0), App.shownTimes(today));
        String[] hijri = new Hij(main).writeIslamicDate(0);
        // hijri[1] is the name of a string resource, so it is looked up by identifier before it is
        // joined.
        assertEquals(hijri[0] + " " + main.getString(main.getResources().getIdentifier(hijri[1], "string", main.getPackageName()))
                + " " + hijri[2] + " هـ", App.text(today, R.id.date));

        // Page p shows the day p - 1 after today, with its date as dd/MM/yyyy. The idle lets the
        // pager make each page before it is read.
        for (int page = 2; page <= 8; page++) {
            Prayers.mViewPager.setCurrentItem(page);
            App.idle();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, page - 1);
            assertArrayEquals(App.row("jeddah", page - 1), App.shownTimes(App.page(prayers, page)));
            assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime()), App.text(App.page(prayers, page), R.id.date));
        }

        // Moving away and back makes page 0 choose its hadith again. Two visits must show
        // consecutive entries of the three: second shows hadeaths[Midnight.index] and first the
        // one before it, wrapping, so index 0 means first was entry 2.
        Prayers.mViewPager.setCurrentItem(1);
        Prayers.mViewPager.setCurrentItem(0);
        App.idle();
        View night = App.page(prayers, 0);
        // The night runs from today's Mughrib (index 4 of the row) to tomorrow's Fajir (index 0).
        String[] times = Midnight.nightTimes(App.row("jeddah", 0)[4], App.row("jeddah", 1)[0]);
        assertEquals("منتصف الليل " + times[0], App.text(night, R.id.middle));
        assertEquals("الثلث الأخير من الليل " + times[1], App.text(night, R.id.lastThird));
        String first = App.text(night, R.id.hadeath);
        Prayers.mViewPager.setCurrentItem(1);
        Prayers.mViewPager.setCurrentItem(0);
        App.idle();
        String second = App.text(night, R.id.hadeath);
        assertEquals(Midnight.hadeaths[Midnight.index], second);
        assertEquals(Midnight.hadeaths[(Midnight.index + 2) % 3], first);
    }

    @Test
    public void eshaMoreThan100MinutesAfterMughribComes30MinutesEarlier() {
        DatabaseHandler handler = new DatabaseHandler(App.context());
        // The gap from Mughrib decides the case. 120 minutes is over 100, so 20:00 goes back 30 to
        // 19:30. Exactly 100 minutes (19:40) stays, and so does 90 (19:30).
        assertEquals("19:30", handler.sub30FromEsha(day("18:00", "20:00")).getEsha());
        assertEquals("19:40", handler.sub30FromEsha(day("18:00", "19:40")).getEsha());
        assertEquals("19:30", handler.sub30FromEsha(day("18:00", "19:30")).getEsha());
    }

    @Test
    public void hijriConversionFollowsTheKuwaitiCalendarAndTheCorrection() {
        // Made once with the context. The later Hij objects take only a date.
        new Hij(App.context());
        // Day 1, month 0, year 2000 is 1 January 2000. The result's [5] is the day, [6] the month
        // counted from 0 (8 is Ramadan), [7] the year and [4] the weekday.
        double[] date = new Hij(1, 0, 2000).kuwaiticalendar(false, 0);
        assertEquals(25, (int) date[5]);
        assertEquals(8, (int) date[6]);   // Ramadan
        assertEquals(1420, (int) date[7]);
        assertEquals(6, (int) date[4]);   // Sabt

        // With a stored correction of 7, 25 Ramadan becomes 2 Shawwal. The result stays the same
        // Hij call, so the correction is read from prefs at conversion.
        App.prefs().edit().putInt("hijriCorrection", 7).commit();
        date = new Hij(1, 0, 2000).kuwaiticalendar(false, 0);
        assertEquals(2, (int) date[5]);
        assertEquals(9, (int) date[6]);   // Shawwal
    }

    @Test
    public void nightIsSplitFromMughribToTheNextFajir() {
        // 18:00 to 05:00 spans 11 hours. Half is 5:30 after Mughrib, giving 23:30, and two thirds
        // are 7:20, giving 01:20. Half an hour later, the same span gives 00:00 and 01:50,
        // crossing midnight.
        assertArrayEquals(new String[]{"23:30", "01:20"}, Midnight.nightTimes("18:00", "05:00"));
        assertArrayEquals(new String[]{"00:00", "01:50"}, Midnight.nightTimes("18:30", "05:30"));
    }

    @Test
    public void prePrayerIsTheLastTimePassed() {
        // The day's times are 05:00, 06:20, 12:00, 15:20, 17:00 and 18:30. A time equal to a
        // prayer counts as passed (05:00 gives fajir). Before Fajir the last one is esha, and
        // 18:00 lies between Mughrib and Esha.
        Day today = day("17:00", "18:30");
        today.setFajir("05:00");
        today.setSunrise("06:20");
        today.setDuhir("12:00");
        today.setAser("15:20");
        assertEquals("esha", FirstDay.prePrayer(today, "04:59"));
        assertEquals("fajir", FirstDay.prePrayer(today, "05:00"));
        assertEquals("duhir", FirstDay.prePrayer(today, "15:19"));
        assertEquals("mughrib", FirstDay.prePrayer(today, "18:00"));
        assertEquals("esha", FirstDay.prePrayer(today, "23:59"));
    }

    /**
     * Only Mughrib and Esha are set. Any other time a test needs it sets itself.
     */
    static Day day(String mughrib, String esha) {
        Day day = new Day();
        day.setMughrib(mughrib);
        day.setEsha(esha);
        return day;
    }
}
