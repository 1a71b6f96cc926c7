/*
 * Launches MainActivity with nothing stored and checks that it has five tabs, with Prayers
 * current. It then checks that page 1 shows الدمام, the "dmmam" row for today, and a Hijri date
 * beginning with Hij's writeIslamicDate(0)[0] and a space. The printed lines only show these
 * values to whoever runs the test.
 */
package com.velleto.android.MoadenSaudia;

import android.view.View;

import com.velleto.android.MoadenSaudia.Days.Hij.Hij;
import com.velleto.android.MoadenSaudia.Tabs.Prayers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's start: MainActivity as Android creates it, with nothing set up beforehand. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTodayForTheDefaultCity() {
        MainActivity main = App.launch();
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(main.getCurrentActivity() instanceof Prayers);

        View today = App.page(main.getCurrentActivity(), 1);
        String hijri = App.text(today, R.id.date);
        System.out.println("City: " + App.text(today, R.id.title));
        System.out.println("Hijri date: " + hijri);
        System.out.println("Today (fajir, sunrise, duhir, aser, mughrib, esha): " + Arrays.toString(App.shownTimes(today)));

        assertEquals("الدمام", App.text(today, R.id.title));
        // shownTimes is compared with the whole row in order, sunrise included.
        assertArrayEquals(App.row("dmmam", 0), App.shownTimes(today));
        assertTrue(hijri.startsWith(new Hij(main).writeIslamicDate(0)[0] + " "));
    }
}
