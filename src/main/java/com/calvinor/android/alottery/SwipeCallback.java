package com.calvinor.android.alottery;

/**
 * 滑动事件
 * 
 * @see SwipeListener
 *
 */
public interface SwipeCallback {
	/**
	 * Mode is 1 for up, 2 for down, 3 for left and 4 for right, as sent by SwipeListener.
	 */
	public void onSwipe(int mode);
}
