/*
 * Turns touches on a view into swipe codes passed to a SwipeCallback: 1 up, 2 down, 3 left, 4
 * right. onTouch compares the raw down and up x positions directly, while onFling classifies
 * flings from a GestureDetector by distance and speed, checking horizontal before vertical. A
 * confirmed single tap is re-sent to the activity with a changed action when touchMode is 2.
 */
package com.calvinor.android.alottery;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动监听器
 *
 */
public final class SwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private Activity activity;

	private GestureDetector gestureDetector;

	/**
	 * Distances are in pixels, as returned by MotionEvent.getX/getY; velocities are in pixels per
	 * second.
	 */
	private int minSwipeDistance = 100;
	private int maxSwipeDistance = 350;
	private int minVelocity = 100;
	/**
	 * Starts at 2, the value onSingleTapConfirmed tests before re-dispatching.
	 */
	private int touchMode = 2;

	private boolean flingEnabled = true;
	private boolean tapped = false;

	private SwipeCallback callback;

	public SwipeListener(Activity activity, SwipeCallback callback) {
		this.activity = activity;
		gestureDetector = new GestureDetector(activity, this);
		this.callback = callback;
	}

	float downX = 0;

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Any horizontal change between down and up fires a swipe, even one pixel; equal positions
		// fire nothing.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			float px = event.getX();
			if (downX < px) {
				callback.onSwipe(4);
			}
			if (downX > px) {
				callback.onSwipe(3);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		}
		// Returning true consumes every event, so the view itself never sees these touches.
		return true;
	}

	/**
	 * Called if a fling happens.
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;

		float deltaX = Math.abs(e1.getX() - e2.getX());
		float deltaY = Math.abs(e1.getY() - e2.getY());

		// A move longer than 350 px on either axis is not treated as a fling.
		if (deltaX > maxSwipeDistance || deltaY > maxSwipeDistance)
			return false;

		float absVelocityX = Math.abs(velocityX);
		float absVelocityY = Math.abs(velocityY);

		// Horizontal wins when both axes qualify. For example, x going from 300 to 150 at -800
		// px/s gives deltaX 150, which is between 100 and 350, so the callback receives 3.
		if (absVelocityX > minVelocity && deltaX > minSwipeDistance) { // 水平移动
			if (e1.getX() > e2.getX()) {
				callback.onSwipe(3);
			} else {
				callback.onSwipe(4);
			}
		} else if (absVelocityY > minVelocity && deltaY > minSwipeDistance) {
			if (e1.getY() > e2.getY()) {
				callback.onSwipe(1);
			} else {
				callback.onSwipe(2);
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		tapped = true;
		return false;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		// re-dispatch the confirmed tap to the activity with a marker action
		if (touchMode == 2) {
			// The event's action is overwritten in place before being handed to the activity.
			e.setAction(-13);
			activity.dispatchTouchEvent(e);
		}
		return false;
	}

}
