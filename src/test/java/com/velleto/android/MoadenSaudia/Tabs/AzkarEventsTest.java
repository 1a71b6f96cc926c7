/*
 * Robolectric tests for the Azkar and IslamicEvents tabs. The Azkar tests check the four tab
 * titles, the asset page each WebView loads, and the page opened for each value of
 * FirstDay.prePrayer; page() sets that value before building a fresh Azkar. The events test checks
 * the title year against tomorrow's Hijri year, the column of event names, and the day spacing
 * between each year's dates. Through column() and a hand-built list, it also checks which Event
 * the adapter takes its dates from.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.Days.FirstDay;
import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AzkarEventsTest {
    static final List<String> EVENTS = Arrays.asList("بداية السنة الهجرية", "عاشوراء", "رمضان", "عيد الفطر",
            "أول أيام الحج", "يوم عرفة", "عيد الأضحى", "*التوقيت الصحيح يعتمد على الرؤية الشرعية");

    @Test
    public void azkarTabShowsFourPagesAndOpensOnTheOneOfThePrayerPassed() {
        MainActivity main = App.launch();
        // Saved before page() overwrites the static, then passed back so that the expected page
        // comes from the same prayer.
        String passed = FirstDay.prePrayer;
        Azkar azkar = (Azkar) App.tab(main, 2);

        // The strip's first child is the row holding one TextView per tab.
        ViewGroup strip = (ViewGroup) ((PagerSlidingTabStrip) azkar.findViewById(R.id.tabs)).getChildAt(0);
        String[] pages = {"morning", "evening", "prayer", "sleep"};
        String[] titles = {"الصباح", "المساء", "الصلاة", "النوم"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
            assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf((WebView) App.page(azkar, i)).getLastLoadedUrl());
        }
        assertEquals(page(passed), Azkar.mViewPager.getCurrentItem());
    }

    /** The page that Azkar opens on after the prayer passed. */
    static int page(String prePrayer) {
        // The static is set before a fresh Azkar is built and set up, and it stays at the new
        // value afterwards.
        FirstDay.prePrayer = prePrayer;
        return ((Azkar) Robolectric.buildActivity(Azkar.class).setup().get()).mViewPager.getCurrentItem();
    }

    @Test
    public void azkarPageFollowsThePrayerPassed() {
        assertEquals(0, page("fajir"));
        assertEquals(0, page("sunrise"));
        assertEquals(0, page("duhir"));
        assertEquals(1, page("aser"));
        assertEquals(1, page("mughrib"));
        // None of these prayers maps to page 2, the prayer page.
        assertEquals(3, page("esha"));
    }

    static List<String> column(ListAdapter adapter, ListView parent, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(App.text(adapter.getView(i, null, parent), id));
        return texts;
    }

    @Test
    public void eventsTabListsTheEventsOfTomorrowsHijriYear() {
        IslamicEvents events = (IslamicEvents) App.tab(App.launch(), 3);
        LocalDate tomorrow = new LocalDate().plusDays(1);
        // The year is that of tomorrow's date in Joda's UTC Islamic calendar.
        int year = new LocalDate(tomorrow.toDateTimeAtStartOfDay(DateTimeZone.UTC), IslamicChronology.getInstanceUTC()).getYear();
        assertEquals("المناسبات الإسلامية " + year, App.text(events.getWindow().getDecorView(), R.id.title));

        ListView list = (ListView) events.findViewById(R.id.listview);
        assertEquals(EVENTS, column(list.getAdapter(), list, R.id.name));
        // Each year's Ashura is the 10th of its first month; Arafah and Eid al-Adha follow the first Hajj day.
        DateTimeFormatter dmy = DateTimeFormat.forPattern("dd-MM-yyyy");
        for (Event event : events.eventList)
            if (event.getYear().length() > 0) {
                LocalDate haj = dmy.parseLocalDate(event.getHaj());
                // Start plus 9 days is the 10th of the first month: the 1436 row below has start
                // 24-10-2014 and Ashura 02-11-2014.
                assertEquals(event.getYear(), dmy.parseLocalDate(event.getStart()).plusDays(9), dmy.parseLocalDate(event.getAshora()));
                // From a Hajj day of 21-09-2015, Arafah is 22-09-2015 and Eid al-Adha is
                // 23-09-2015.
                assertEquals(event.getYear(), haj.plusDays(1), dmy.parseLocalDate(event.getArafah()));
                assertEquals(event.getYear(), haj.plusDays(2), dmy.parseLocalDate(event.getOdha()));
            }
        // The list holds no dates after 1442.
        assertEquals(Arrays.asList("", "", "", "", "", "", "", ""), column(list.getAdapter(), list, R.id.goDate));

        List<Event> known = new ArrayList<Event>();
        known.add(new Event("1436", "24-10-2014", "02-11-2014", "17-06-2015", "17-07-2015", "21-09-2015", "22-09-2015", "23-09-2015"));
        // The expected column "1" to "7" shows that the adapter takes its dates from the Event
        // whose year equals the current year, not from the first one.
        known.add(new Event(String.valueOf(year), "1", "2", "3", "4", "5", "6", "7"));
        // Six empty Events bring the list to eight, one per name, and the eighth date is expected
        // blank.
        for (int i = 0; i < 6; i++)
            known.add(new Event("", "", "", "", "", "", "", ""));
        IslamicEventsAdapter adapter = new IslamicEventsAdapter(known, events);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", ""), column(adapter, list, R.id.goDate));
    }
}
