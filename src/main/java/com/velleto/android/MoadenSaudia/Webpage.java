package com.velleto.android.MoadenSaudia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * One page of the Azkar tab, by its "section_number": the morning, evening, after-prayer or sleep
 * azkar, from an HTML asset.
 */
public class Webpage extends Fragment {

    static final String[] pages = {"morning.html", "evening.html", "prayer.html", "sleep.html"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/" + pages[getArguments().getInt("section_number")]);
        return webView;
    }
}
