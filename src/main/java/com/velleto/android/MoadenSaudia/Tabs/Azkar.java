/*
 * Shows four pages in a ViewPager, each a new Webpage fragment whose arguments carry its position
 * as section_number, with a PagerSlidingTabStrip showing the titles from tabsTitle. onCreate
 * builds the adapter, attaches it to the pager, attaches the pager to the tab strip, and then
 * picks a start page from the string in FirstDay.prePrayer. The pager and adapter sit in static
 * fields, so they refer to the views of the most recently created instance.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.astuetz.PagerSlidingTabStrip;
import com.velleto.android.MoadenSaudia.Days.FirstDay;
import com.velleto.android.MoadenSaudia.R;
import com.velleto.android.MoadenSaudia.Webpage;

public class Azkar extends AppCompatActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azkar);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 on each side of the current page covers every other page of the four, so
		// once built no page is destroyed when switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "myfont.otf");
		// getDimension returns pixels as a float, rounded to the nearest int for the tab strip.
		int textSize = Math.round(getResources().getDimension(R.dimen.azkar_text_size));
		tabs.setTextSize(textSize);
		// Attach the view pager to the tab strip
		tabs.setViewPager(mViewPager);

		// Open the tab that matches the previous prayer
		if (FirstDay.prePrayer.equals("fajir") || FirstDay.prePrayer.equals("sunrise")){
			// Reached for "fajir" or "sunrise". Page 2 is never chosen here, and any unmatched
			// value leaves the pager on its first page.
			mViewPager.setCurrentItem(0);
		}else if (FirstDay.prePrayer.equals("aser") || FirstDay.prePrayer.equals("mughrib")){
			mViewPager.setCurrentItem(1);
		}else if (FirstDay.prePrayer.equals("esha")){
			mViewPager.setCurrentItem(3);
		}
	}

	public static ViewPager mViewPager;
	public static SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Titles indexed by page position; four entries to match getCount, since getPageTitle reads
	 * tabsTitle[position] directly.
	 */
	String[] tabsTitle = new String[]{"الصباح", "المساء", "الصلاة", "النوم"};

	public class SectionsPagerAdapter extends FragmentPagerAdapter{

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			Fragment fragment;
			switch (position){
				case 0:
					fragment = new Webpage();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					break;
				case 1:
					fragment = new Webpage();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					break;
				case 2:
					fragment = new Webpage();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					break;
				default:
					fragment = new Webpage();
					args.putInt("section_number", position);
					fragment.setArguments(args);

			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			Log.v("MBG", "getItemPosition");
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so it rebuilds them.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabsTitle[position];
		}

		@Override
		public int getCount() {
			return 4;
		}
	}



}
