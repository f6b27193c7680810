/*
 * A ViewPager that follows vertical finger movement by raw screen Y, measured from the point where
 * the finger went down. It claims the gesture once a downward drag passes the touch slop. It then
 * posts each move's step, negated, as a ViewPagerScrollEvent on the default EventBus. A
 * ViewPagerAtTopEvent received from the bus sets atTop, and an upward or still move while atTop is
 * true turns interception off. After that, interception stays off until setScrollEnabled(true) is
 * called. onInterceptTouchEvent and onTouchEvent share mDownY and previousDeltaY, so the deltas
 * carry on across the handoff between them.
 */
package com.priviro.services.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.priviro.services.event.ViewPagerAtTopEvent;
import com.priviro.services.event.ViewPagerScrollEvent;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class InterceptTouchViewPager extends ViewPager {

  /**
   * Last value received from ViewPagerAtTopEvent; only read in the move branch of
   * onInterceptTouchEvent.
   */
  boolean atTop;
  /**
   * Raw Y of the ACTION_DOWN; the origin for every delta in the gesture.
   */
  float mDownY;
  int mTouchSlop;
  boolean mIsScrolling;
  private boolean mDisableScrolling = false;
  /**
   * Cumulative delta seen at the previous move, so that deltaY - previousDeltaY gives the step for
   * one event. For example, moves at 10 and then 25 from the down point give steps of 10 and 15.
   */
  int previousDeltaY;

  /**
   * {@link ViewPager} that intercepts vertical drags beyond the touch slop and reports
   * the vertical scroll deltas over the {@link EventBus}.
   */
  public InterceptTouchViewPager(Context context) {
    super(context);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public InterceptTouchViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration here is paired with unregister in onDetachedFromWindow, so the view only
    // receives bus events while it is attached.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    super.onDetachedFromWindow();
  }

  @Subscribe
  public void onViewPagerAtTop(ViewPagerAtTopEvent event) {
    if(!Utility.isEmpty(event)) {
      Timber.d("Received event that view pager is at top");
      this.atTop = event.isTop();
    }
  }

  public void setScrollEnabled(boolean status) {
    Timber.d("Scroll Enabled "+status);
    mDisableScrolling = !status;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean handled = false;

    if(!mDisableScrolling) {

      switch (MotionEventCompat.getActionMasked(ev)) {

        // drag start
        case MotionEvent.ACTION_DOWN:
          mDownY = ev.getRawY();
          previousDeltaY = 0;
          break;

        // drag in progress
        case MotionEvent.ACTION_MOVE:
          int deltaY = calculateDistanceY(ev);
          // A diff of zero or less means the finger moved up, or did not move, since the last
          // event. For example, a previous delta of 30 and a current one of 22 give -8, which
          // disables scrolling if atTop is true.
          int diff = deltaY - previousDeltaY;
          previousDeltaY = deltaY;
          if(diff <= 0 && atTop){
            // The user's finger is moving upwards and the view has reached
            // top, so stop intercepting.
            Timber.d("posting to disable viewpager scroll event");
            mDisableScrolling = true;
            break;
          }

          // This line only runs while the flag is already false, so it cannot re-enable
          // interception; only setScrollEnabled clears the flag once it is set.
          mDisableScrolling = false;

          // Once the slop has been passed, every later move in the same gesture is claimed.
          if (mIsScrolling) {
            handled =  true;
          } else {
            // Calculate the distance moved
            int moveDelta = calculateDistanceY(ev);
            // A drag has begun once the touch slop is exceeded.
            if (moveDelta > mTouchSlop) {
              handled = mIsScrolling = true;
            }
          }
          break;

        // reset
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // Reset so that the next gesture has to pass the slop again.
          mIsScrolling = false;
          break;
      }
    }

    return handled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (MotionEventCompat.getActionMasked(event)) {
      case MotionEvent.ACTION_MOVE:
        final int deltaY2 = calculateDistanceY(event);
        // Continues from the previousDeltaY that onInterceptTouchEvent last set. For example, a
        // previous delta of 40 and a current one of 52 give a step of 12, which is posted as -12.
        final int currentDeltaY = deltaY2 - previousDeltaY;
        previousDeltaY = deltaY2;
        EventBus.getDefault().post(new ViewPagerScrollEvent(-currentDeltaY));
        Timber.d("DeltaY in ontouch intercepted: "+currentDeltaY);
        return true;
    }
    // Actions other than move go to the ViewPager, so paging behaviour is kept.
    return super.onTouchEvent(event);
  }

  private int calculateDistanceY(MotionEvent currentEvent) {
    // The int cast truncates the float difference toward zero.
    return (int) (currentEvent.getRawY() - mDownY);
  }
}
