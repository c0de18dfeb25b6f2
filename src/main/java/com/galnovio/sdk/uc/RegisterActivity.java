/*
 * Registration screen with two tabs, phone registration and common registration, each a fragment
 * in a ViewPager. A RadioGroup and the pager drive each other: checking a button moves the pager,
 * and selecting a page checks the matching button. An underline image half the screen wide slides
 * under the active tab as the pager scrolls. initView must run before initEvent, because the
 * listeners use the views and screenWidth that initView sets.
 */
package com.galnovio.sdk.uc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnovio.sdk.util.BaseUtils;
import com.galnovio.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity {

	private RadioGroup contentGroup;

	private RadioButton mRegistPhone;

	private RadioButton mRegistCommon;

	private ImageView mTabLine;

	private ViewPager mViewPager;

	private List<Fragment> mFragments;

	private TabAdapter mAdapter;

	/**
	 * Screen width in pixels, cached in initView for the underline's width and offset.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(BaseUtils.get_R_Layout(this.getApplicationContext(),
				"gfan_register_activity"));
		initView();
		initEvent();
	}

	private void initEvent() {
		contentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids are looked up by name on each change; any other id leaves the page
				// unchanged.
				if (checkedId == BaseUtils.get_R_id(RegisterActivity.this
						.getApplicationContext(), "regist_phone")) {
					mViewPager.setCurrentItem(0);
				} else if (checkedId == BaseUtils.get_R_id(RegisterActivity.this
						.getApplicationContext(), "regist_common")) {
					mViewPager.setCurrentItem(1);
				}
			}
		});
		mViewPager.addOnPageChangeListener(new TabOnPageChangeListener());
	}

	private void initView() {
		contentGroup = (RadioGroup) findViewById(BaseUtils.get_R_id(this
				.getApplicationContext(), "content_group"));
		mRegistCommon = (RadioButton) findViewById(BaseUtils.get_R_id(this
				.getApplicationContext(), "regist_common"));
		mRegistPhone = (RadioButton) findViewById(BaseUtils.get_R_id(this
				.getApplicationContext(), "regist_phone"));
		mTabLine = (ImageView) findViewById(BaseUtils.get_R_id(this
				.getApplicationContext(), "line"));
		mViewPager = (ViewPager) findViewById(BaseUtils.get_R_id(this
				.getApplicationContext(), "viewPager"));
		mFragments = new ArrayList<Fragment>();

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(
				outMetrics);
		screenWidth = outMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
		// Half the width because there are two tabs.
		lp.width = screenWidth / 2;
		mTabLine.setLayoutParams(lp);

		// The order added here fixes the page indexes, 0 for phone and 1 for common, which both
		// listeners hardcode.
		mFragments.add(new RegistPhoneFragment());
		mFragments.add(new RegistCommonFragment());

		mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
	}

	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
			// The offset follows the scroll fraction, e.g. with screenWidth 1080, position 0 and
			// offset 0.5 give 270 px, and page 1 settled gives 540 px.
			lp.leftMargin = (int) ((positionOffset + position) * screenWidth / 2.0f);
			mTabLine.setLayoutParams(lp);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checking a button fires onCheckedChanged, which asks the pager for the page it
			// already shows.
			switch (position) {
			case 0:
				mRegistPhone.setChecked(true);
				break;
			case 1:
				mRegistCommon.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling.
		Util.exitActivity(RegisterActivity.this);
	}

}
