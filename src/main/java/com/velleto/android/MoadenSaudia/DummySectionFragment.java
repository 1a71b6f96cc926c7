package com.velleto.android.MoadenSaudia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Arguments must be set before the view is created. A missing key shows 0.
 */
public class DummySectionFragment extends Fragment {
          /**
           * The fragment argument representing the section number for a
           * fragment.
           */
          public static final String ARG_SECTION_NUMBER = "section_number";

          @Override
          public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
                  // Create a new TextView and set its text to the fragment's section
                  // number argument value.
                  View rootView = inflater.inflate(R.layout.main_dummy,
                                  container, false);
                  TextView dummyTextView = (TextView) rootView
                                  .findViewById(R.id.section_label);
                  // The number is shown as plain digits, with no further formatting.
                  dummyTextView.setText(Integer.toString(getArguments().getInt(
                                  ARG_SECTION_NUMBER)));
                  return rootView;
          }
  }
