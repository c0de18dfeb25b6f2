/*
 * Builds four horizontal slide animations: two bring a view in from the right or left, and two
 * move it out to the left or right. Each moves by the view's own width, keeps Y fixed, runs 500 ms
 * and is created new on every call.
 */
package com.galnovio.sdk.floatview.floatpanel;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	/**
	 * 从右边移入
	 */
	public static TranslateAnimation rightToLeftAnim1() {
		// Starts one own width to the right and ends at the laid-out spot, e.g. a 300px view
		// slides from +300px to 0.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		mShowAction.setDuration(500);
		return mShowAction;
	}

	/**
	 * 向左移出
	 */
	public static TranslateAnimation rightToLeftAnim0() {
		// Ends a full width to the left; setFillAfter is not called, so the view jumps back at the
		// end unless the caller hides it.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}

	/**
	 * 向右移出
	 */
	public static TranslateAnimation leftToRightAnim0() {

		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		mHiddenAction.setDuration(500);
		return mHiddenAction;

	}
	
	/**
	 * 从左移入
	 */
	public static TranslateAnimation leftToRightAnim1() {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		mShowAction.setDuration(500);
		return mShowAction;

	}

}
