/*
 * Hosts a nine-page ViewPager with a row of nine indicator images. Page 0 is a Midnight fragment,
 * page 1 a FirstDay and pages 2 to 8 SecondDay fragments, each told its position through
 * section_number. onCreate looks up the images and then calls setupActionBar, which attaches the
 * adapter and a listener that swaps the indicator drawables and, on page 0, moves Midnight to its
 * next entry. onResume puts the pager back on page 1 each time the activity resumes. The pager and
 * adapter sit in static fields that the latest instance overwrites.
 */
package com.velleto.android.MoadenSaudia.Tabs;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.velleto.android.MoadenSaudia.Days.FirstDay;
import com.velleto.android.MoadenSaudia.Days.Midnight;
import com.velleto.android.MoadenSaudia.Days.SecondDay;
import com.velleto.android.MoadenSaudia.R;

public class Prayers extends AppCompatActivity implements ActionBar.TabListener{
	/**
	 * Indicator images in page order: firstImage for page 0 through ninthImage for page 8; the
	 * listener switches them between plain and selected drawables.
	 */
	ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage, seventhImage, eighthImage, ninthImage;

	public String[] tabItems = new String[] {"الأوقات", "القبلة" ,  "الأذكار", "المناسبات", "الإعدادات"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prayers);

		firstImage = (ImageView) findViewById(R.id.firstDot);
		secondImage = (ImageView) findViewById(R.id.secondDot);
		thirdImage = (ImageView) findViewById(R.id.thirdDot);
		fourthImage = (ImageView) findViewById(R.id.fourthDot);
		fifthImage = (ImageView) findViewById(R.id.fifthDot);
		sixthImage = (ImageView) findViewById(R.id.sixthDor);
		seventhImage = (ImageView) findViewById(R.id.seventhDot);
		eighthImage = (ImageView) findViewById(R.id.eighthDot);
		ninthImage = (ImageView) findViewById(R.id.ninthDot);

		// Runs after the images are found because the listener it installs writes to them, and
		// onResume can trigger that listener right away.
		setupActionBar();

	}

	@Override
	public void onResume() {
		super.onResume();
		// ViewPager starts on page 0, so the first resume fires onPageSelected(1) and marks the
		// second image; false switches without a scroll animation. If the pager is already on page
		// 1 no selection event fires.
		mViewPager.setCurrentItem(1, false);
	}

	private void setupActionBar() {
		Log.d("mbg", "setupActionBar1");
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The listener is installed after the adapter, so it only sees page changes made later,
		// such as the one in onResume.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		Log.d("mbg", "setupActionBar2");
		// Highlight the page indicator dot of the selected page
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0's image toggles between moon and moon_selected, while pages 1 to 8 use
				// dot and dot_selected; each case gives the selected drawable to the image of its
				// own page.
				switch (position) {
					case 0:
						// Every selection of page 0 advances Midnight.index and wraps it to 0
						// after the last entry. With a length of 3 it goes 0, 1, 2, 0. The wrap
						// depends on the index being below hadeaths.length before the increment.
						Midnight.index++;
						if (Midnight.index == Midnight.hadeaths.length) {
							Midnight.index = 0;
						}
						// This is called after the wrap, so it never sees index equal to
						// hadeaths.length.
						Midnight.updateHadeath();
						firstImage.setImageResource(R.drawable.moon_selected);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 1:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot_selected);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 2:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot_selected);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 3:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot_selected);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 4:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot_selected);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 5:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot_selected);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 6:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot_selected);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 7:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot_selected);
						ninthImage.setImageResource(R.drawable.dot);
						break;
					case 8:
						firstImage.setImageResource(R.drawable.moon);
						secondImage.setImageResource(R.drawable.dot);
						thirdImage.setImageResource(R.drawable.dot);
						fourthImage.setImageResource(R.drawable.dot);
						fifthImage.setImageResource(R.drawable.dot);
						sixthImage.setImageResource(R.drawable.dot);
						seventhImage.setImageResource(R.drawable.dot);
						eighthImage.setImageResource(R.drawable.dot);
						ninthImage.setImageResource(R.drawable.dot_selected);
						break;
				}

			}
		});
	}

	/**
	 * Empty ActionBar.TabListener callbacks; nothing in this class registers tabs, so they never
	 * change the pager.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Static, so replaced each time setupActionBar runs; they refer to the pager and adapter of
	 * the latest Prayers instance.
	 */
	public static ViewPager mViewPager;

	public static SectionsPagerAdapter mSectionsPagerAdapter;

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle args = new Bundle();
			switch (position) {
				case 0:
					fragment = new Midnight();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					break;
				case 1:
					fragment = new FirstDay();
					args.putInt("section_number", position);
					fragment.setArguments(args);
					break;
				default:
					fragment = new SecondDay();
					args.putInt("section_number", position);
					fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged treat every page as changed, so the pager
			// rebuilds its current pages.
			Log.v("MBG", "getItemPosition");
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Nine pages, matching the nine indicator images and the cases 0 to 8 in
			// onPageSelected; changing the count needs both updated.
			return 9;
		}
	}

}
