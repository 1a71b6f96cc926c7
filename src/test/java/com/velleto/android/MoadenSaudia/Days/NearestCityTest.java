/*
 * Checks FirstDay.nearestCity against the cities.csv asset and DatabaseHandler.cities. Each place
 * in the file must map back to its own index, and points between neighbouring cities must go to
 * the closer one.
 */
package com.velleto.android.MoadenSaudia.Days;

import android.content.Context;

import com.velleto.android.MoadenSaudia.App;
import com.velleto.android.MoadenSaudia.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NearestCityTest {
    @Test
    public void eachCityOfTheListIsNearestToItsOwnPlaceAndInDatabaseOrder() throws Exception {
        Context context = App.context();
        // The handler is made before any lookup. The test uses nothing of the object itself.
        new DatabaseHandler(context);
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv")));
        String line;
        int i = 0;
        // i counts the csv lines. Line i must name DatabaseHandler.cities[i], and its latitude and
        // longitude must give back index i. After the loop i must equal the array length, so the
        // file and the array hold the same number of cities.
        for (; (line = reader.readLine()) != null; i++) {
            String[] city = line.split(",");
            assertEquals(DatabaseHandler.cities[i], city[0]);
            assertEquals(city[0], i, FirstDay.nearestCity(context, Double.parseDouble(city[1]), Double.parseDouble(city[2])));
        }
        assertEquals(DatabaseHandler.cities.length, i);
    }

    @Test
    public void pointsBetweenCitiesGoToTheCloserOne() throws Exception {
        // Each point lies near one city. The second and third lines are the close pairs, where the
        // nearer city must win.
        assertEquals(75, FirstDay.nearestCity(App.context(), 21.54, 39.17));    // jeddah
        assertEquals(112, FirstDay.nearestCity(App.context(), 21.45, 39.70));   // macca, not jamoom
        assertEquals(23, FirstDay.nearestCity(App.context(), 26.37, 50.13));    // dmmam, not khobar
        assertEquals(16, FirstDay.nearestCity(App.context(), 26.28, 50.17));    // khobar
    }
}
