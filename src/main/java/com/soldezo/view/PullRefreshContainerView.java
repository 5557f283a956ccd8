package com.soldezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout with a header container above the WebView. Pulling down at the top of a list
 * page grows the header and moves the state from IDLE to PULL to RELEASE to LOADING.
 */
public class PullRefreshContainerView extends LinearLayout{
	
	public interface OnChangeStateListener{
		void onChangeState(PullRefreshContainerView container, int state);
	}
	
	/**
	 * Becomes pixels in init(); for example, 60 dp at density 2.0 gives 120 px.
	 */
	private int REFRESH_VIEW_HEIGHT = 60; // in dp unit, converted to pixels in init()
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_LOADING = 3;
	
	private int mState;
	private int mCurRefreshViewHeight = 60;
	private OnChangeStateListener mOnChangeStateListener;
	
	private WebView mWebView;
	private LinearLayout mHeaderContainer;
	private View mHeaderView;
	private int mLastMotionY;
	private float mInterceptY;
	
	private boolean mScrollingList = true;

	public PullRefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PullRefreshContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}
	
	public PullRefreshContainerView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mState = STATE_IDLE;
		float scale = context.getResources().getDisplayMetrics().density;
        REFRESH_VIEW_HEIGHT = (int)(REFRESH_VIEW_HEIGHT * scale);
        
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOrientation(LinearLayout.VERTICAL);

        this.addView(mHeaderContainer = new LinearLayout(context));
        // Height 1 rather than 0 keeps the header collapsed; setRefreshViewHeight maps 1 to a 1x1
        // box.
        setRefreshViewHeight(1);
        
        TextView mDefaultHeaderView = new TextView(context);
        mDefaultHeaderView.setText("Default refresh header.");
        setRefreshHeader(mDefaultHeaderView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// mInterceptY is updated on every event, so last holds the Y of the previous event and the
		// difference is per-event speed.
		float last = mInterceptY;
		mInterceptY = ev.getY();
	
		// While loading, every touch passes straight through. The header stays at full height
		// until completeRefresh().
		if(mState == STATE_LOADING) {
			return super.dispatchTouchEvent(ev);
		}
	
		int action = ev.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:{
			mLastMotionY = (int)ev.getY();
			mScrollingList = true;
			return super.dispatchTouchEvent(ev);
		}
		case MotionEvent.ACTION_MOVE:{
			// If we are scrolling list, we needn't interception.
			if((getPageType().equals("video_list.html") || getPageType().contains("news_list")) && mWebView.getScrollY() == 0) {
				// If we want to refresh the page,
				// Prior to the PULL state, user should not slide too fast.
				if(mInterceptY - last > 10.0f || (mState == STATE_PULL || mState == STATE_RELEASE)) {
					// In PULL or RELEASE, moves keep being consumed even when slow. From IDLE,
					// only a step of more than 10 px since the previous event starts a pull.
					if(mScrollingList) {
						// The WebView had the gesture since its DOWN: the pull taking it cancels it there.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					mScrollingList = false;
					applyHeaderHeight(ev);
					return true;
				}
			}
			mScrollingList = true;
			return super.dispatchTouchEvent(ev);
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A release at or past full header height starts loading; any other release collapses
			// the header.
			if(mState == STATE_RELEASE) {
				// Refresh action.
				refresh();
			}else {
				changeState(STATE_IDLE);
			}
			// A gesture consumed as a pull also consumes its UP or CANCEL: the WebView had its
			// cancel when the pull began.
			if(mScrollingList) {
				return super.dispatchTouchEvent(ev);
			}else {
				return true;
			}
		}}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Get the current page type.
	 * @return type
	 */
	public String getPageType(){
		// The type is the last path segment without the query; ".../list/news_list.html?id=3"
		// gives "news_list.html". Before its first page the WebView has no url and no type.
		if(mWebView.getUrl() == null) {
			return "";
		}
		String[] urlAndQuery = mWebView.getUrl().split("\\?");
		String[] temp = urlAndQuery[0].split("/");
		
		return temp[temp.length-1];
	}
	
	private void applyHeaderHeight(MotionEvent ev) {
		// Apply every batched historical position of this move event, then its current one.
		int N = ev.getHistorySize();
		// dy is always measured from the DOWN position, not from the previous move.
		if (N > 0) {
			for (int i = 0; i < N; i++) {
				updateRefreshView((int)ev.getHistoricalY(i) - mLastMotionY);
			}
		}
		updateRefreshView((int)ev.getY() - mLastMotionY);
	}
	
	private void updateRefreshView(int dy) {
		if(dy <= 0) {
			return;
		}
		
		// The state is chosen from the height before this dy is applied. Below a quarter of full
		// height the header follows the finger with no state change.
		if(REFRESH_VIEW_HEIGHT / 4 <= mCurRefreshViewHeight && mCurRefreshViewHeight < REFRESH_VIEW_HEIGHT) {
			// Pull.
			setRefreshViewHeight(dy);
			changeState(STATE_PULL);
		}else if(mCurRefreshViewHeight >= REFRESH_VIEW_HEIGHT) {
			if (dy > REFRESH_VIEW_HEIGHT) {
				// Damp the pull beyond the full header height.
				setRefreshViewHeight((int) (REFRESH_VIEW_HEIGHT + (dy - REFRESH_VIEW_HEIGHT) * REFRESH_VIEW_HEIGHT * 1.0f / dy));
			} else {
				setRefreshViewHeight(dy);
			}
			changeState(STATE_RELEASE);
		}else{
			setRefreshViewHeight(dy);
		}
	}

	private void setRefreshViewHeight(int height) {
		// This skips redundant layout passes. mCurRefreshViewHeight is the only record of the
		// header height.
		if (mCurRefreshViewHeight == height) {
			return;
		}
		
		if(height == 1) {
			mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
		}else {
			mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
		
		mCurRefreshViewHeight = height;
	}
	
	/**
	 * Only LOADING and IDLE force a height; PULL and RELEASE keep the finger-driven one. The
	 * listener is notified on every call, even if the state is unchanged.
	 */
	private void changeState(int state) {
		switch(state) {
		case STATE_LOADING:
			setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
			break;
		case STATE_IDLE:
			setRefreshViewHeight(1);
			break;
		}
		
		mState = state;
		notifyStateChanged();
	}
	
	public void setWebView(WebView webView) {
		WebView oldWebView = mWebView;
		if(oldWebView != null) {
			this.removeView(oldWebView);
		}
		
		this.mWebView = webView;
		// A view can have only one parent, and addView throws if it already has one.
		if(mWebView.getParent() != null) {
			((ViewGroup)mWebView.getParent()).removeView(mWebView);
		}
		this.addView(mWebView);
	}

	public void setRefreshHeader(View header) {
		View oldView = mHeaderView;
		if(oldView != null) {
			mHeaderContainer.removeView(oldView);
		}
		if(header == null) {
			throw new RuntimeException("Please supply a non-null header container.");
		}
		// Index 0 puts the header first in its container.
		mHeaderContainer.addView(header, 0);
		mHeaderView = header;
	}
	
	public void refresh() {
		changeState(STATE_LOADING);
	}
	
	public void completeRefresh() {
		changeState(STATE_IDLE);
	}
	
	private void notifyStateChanged() {
		if(mOnChangeStateListener != null) {
			mOnChangeStateListener.onChangeState(this, mState);
		}
	}
	
	public void setOnChangeStateListener(OnChangeStateListener l) {
		mOnChangeStateListener = l;
	}
}
