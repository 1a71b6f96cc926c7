package com.velleto.android.MoadenSaudia.Days;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleto.android.MoadenSaudia.MainActivity;
import com.velleto.android.MoadenSaudia.R;

import java.util.Locale;

/**
 * Page 0 of the Prayers tab: the middle and the last third of tonight, from today's mughrib to
 * tomorrow's fajir, and one text on the night prayer, hadeaths[index]. Prayers steps index each
 * time the page is selected.
 */
public class Midnight extends Fragment {

    public static int index = 0;
    public static String[] hadeaths = {
            "قال رسول الله ﷺ: «أفضل الصلاة بعد الفريضة صلاة الليل» رواه مسلم",
            "قال رسول الله ﷺ: «ينزل ربنا تبارك وتعالى كل ليلة إلى السماء الدنيا حين يبقى ثلث الليل الآخر، يقول: من يدعوني فأستجيب له، من يسألني فأعطيه، من يستغفرني فأغفر له» متفق عليه",
            "قال رسول الله ﷺ: «عليكم بقيام الليل، فإنه دأب الصالحين قبلكم، وهو قربة إلى ربكم، ومكفرة للسيئات، ومنهاة للإثم» رواه الترمذي"};

    /**
     * The text view of the page last built.
     */
    static TextView hadeath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.midnight, container, false);
        String[] night = nightTimes(MainActivity.daysArray.get(1).getMughrib(), MainActivity.daysArray.get(2).getFajir());
        ((TextView) rootView.findViewById(R.id.middle)).setText("منتصف الليل " + night[0]);
        ((TextView) rootView.findViewById(R.id.lastThird)).setText("الثلث الأخير من الليل " + night[1]);
        hadeath = (TextView) rootView.findViewById(R.id.hadeath);
        updateHadeath();
        return rootView;
    }

    public static void updateHadeath() {
        if (hadeath != null)
            hadeath.setText(hadeaths[index]);
    }

    /**
     * The middle of the night and the start of its last third, for a night from mughrib to the
     * next day's fajir, all "HH:mm".
     */
    static String[] nightTimes(String mughrib, String fajir) {
        int start = minutes(mughrib);
        int night = minutes(fajir) + 24 * 60 - start;
        return new String[]{hhmm(start + night / 2), hhmm(start + night * 2 / 3)};
    }

    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    static String hhmm(int minutes) {
        minutes %= 24 * 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
