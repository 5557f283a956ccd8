package com.soldezo.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldezo.R;

/**
 * ListView with a pull-down header. Pulling the header past its top arms a refresh, releasing
 * starts it, and completeRefresh() hides the header again.
 */
public class PullToRefreshListView extends ListView {

  AdapterView.OnItemClickListener itemClickListener;

  /**
   * Header that is added to the beginning of the list. Contains the UI for
   * pull-to-refresh.
   */
  LinearLayout headerView;

  /**
   * RelativeLayout inside headerView whose top margin moves the header.
   */
  RelativeLayout headerContainer;

  /**
   * TextView that displays the current state of the header - pull-to-refresh,
   * release-to-refresh or refreshing.
   */
  private TextView statusText;

  /**
   * ImageView that shows a up/down arrows depending on current state of the
   * header.
   */
  private ImageView arrowImage;

  /**
   * Progress bar (spinner) that is shown while refreshing.
   */
  private ProgressBar progressBar;

  /**
   * Listener that gets notified when the list needs to be refreshed.
   */
  private RefreshListener refreshListener;

  /*
   * Offset applied to the header's top margin on the first scroll.
   */
  static int sHeaderOffset;
  /**
   * Limits the sHeaderOffset shift in onScrollChanged to the first scroll. sHeaderOffset is
   * static, so every instance uses the same value.
   */
  boolean initialScrollDone;

  /**
   * While touching, keeps track of the Y touch coordinate. -1 when the touch
   * did not start at the top of the list.
   */
  private float lastTouchY;

  /**
   * The last marginTop set for the headerView's layout.
   */
  private int headerTopMargin;

  /**
   * Whether hiding the header waits for a running animation to end.
   */
  boolean refreshPending;

  /**
   * Whether touch events are ignored while refreshing.
   */
  private boolean refreshLocked = false;

  /**
   * Whether the list's vertical scrollbar was enabled when the header was set up.
   */
  boolean scrollBarWasEnabled;

  /**
   * Current state of the header.
   */
  RefreshState currentState;

  // UI text labels.
  private String pullLabel;
  private String refreshingLabel;
  private String releaseLabel;

  private RotateAnimation rotateUp;
  private RotateAnimation rotateDown;

  public PullToRefreshListView(Context context) {

    super(context);
    initHeader();
  }

  public PullToRefreshListView(Context context, AttributeSet attrs) {

    super(context, attrs);
    initHeader();
  }

  public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);
    initHeader();
  }

  /**
   * Update the headerView's UI based on current state.
   */
  void applyState(final RefreshState state) {

    // Set before the switch, so the nested fallback call leaves PULL_TO_REFRESH as the final
    // state.
    this.currentState = state;

    switch (state) {
      case PULL_TO_REFRESH:
        progressBar.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
        statusText.setText(pullLabel);
        break;
      case RELEASE_TO_REFRESH:
        progressBar.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
        statusText.setText(releaseLabel);
        break;
      case REFRESHING:
        progressBar.setVisibility(View.VISIBLE);
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        statusText.setText(refreshingLabel);
        if (refreshListener != null) {
          refreshListener.onRefresh();
        } else {
          // Without a listener the header goes back to pull-to-refresh.
          applyState(RefreshState.PULL_TO_REFRESH);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Changes the top margin of the headerView's layout and requests an
   * updated layout.
   * 
   * @param topMargin
   *            new top margin for headerView's layout.
   */
  final void setHeaderTopMargin(final int topMargin) {

    this.headerTopMargin = topMargin;
    // Assumes the container's layout params support margins. A negative margin slides the header
    // up, and -height hides it fully.
    final ViewGroup.MarginLayoutParams params
        = (ViewGroup.MarginLayoutParams) this.headerContainer.getLayoutParams();

    params.setMargins(0, topMargin, 0, 0);
    this.headerContainer.setLayoutParams(params);
  }

  /**
   * Inflates the header view and adds it to the list.
   */
  private void initHeader() {

    this.setVerticalFadingEdgeEnabled(false);

    final LayoutInflater inflater = LayoutInflater.from(getContext());
    this.headerView = (LinearLayout) inflater.inflate(R.layout.new_pull_to_refresh_header, null);
    this.headerContainer = (RelativeLayout) headerView.findViewById(R.id.header);
    this.statusText = (TextView) headerContainer.findViewById(R.id.text);
    this.arrowImage = (ImageView) headerContainer.findViewById(R.id.image);
    this.progressBar = (ProgressBar) headerContainer.findViewById(R.id.spinner);

    pullLabel = getContext().getString(R.string.ptr_pull_to_refresh);
    refreshingLabel = getContext().getString(R.string.ptr_refreshing);
    releaseLabel = getContext().getString(R.string.ptr_release_to_refresh);

    this.rotateUp = new RotateAnimation(0, -180, 
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotateUp.setInterpolator(new LinearInterpolator());
    rotateUp.setDuration(250);
    rotateUp.setFillAfter(true);

    this.rotateDown = new RotateAnimation(-180, 0, 
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotateDown.setInterpolator(new LinearInterpolator());
    rotateDown.setDuration(250);
    rotateDown.setFillAfter(true);

    // Added in the constructor, before any adapter can be set, which older ListView versions
    // require for header views.
    addHeaderView(this.headerView);
    applyState(RefreshState.PULL_TO_REFRESH);

    this.scrollBarWasEnabled = isVerticalScrollBarEnabled();

    // Listens for layout passes of the header.
    headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
        new HeaderLayoutListener(this));

    // Intercepts item clicks; the listener set by callers is kept in itemClickListener.
    super.setOnItemClickListener(new ItemClickForwarder(this));
  }

  /**
   * Elastically hides the headerView off the screen.
   */
  final void hideHeader() {

    // While refreshing, the list moves up only by the header height minus the container height, so
    // the container stays in view. For example, a 120 px header with an 80 px container gives -40;
    // otherwise the shift is -120.
    final int headerHeight = headerView.getHeight();
    final int headerContainerHeight = headerContainer.getHeight();

    final int deltaY = currentState == RefreshState.REFRESHING ?
    		-(headerHeight - headerContainerHeight) :
    			-headerView.getHeight();

    final TranslateAnimation trans;
    trans = new TranslateAnimation(
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, deltaY
        );
    // Runs 700 ms with overshoot. Fill-after is off, so the list returns to its laid-out position
    // when the animation ends.
    trans.setDuration(700);
    trans.setFillEnabled(true);
    trans.setFillAfter(false);
    trans.setFillBefore(true);
    trans.setInterpolator(new OvershootInterpolator(1.4f));
    trans.setAnimationListener(new HideAnimationListener(this));

    startAnimation(trans);
  }

  /**
   * Resets the list to a normal state after a refresh.
   */
  private void resetHeader() {

    // Animates only when the header is not already fully hidden and the list is at its top;
    // otherwise only the state is reset.
    if (headerTopMargin != -headerContainer.getHeight()
        && getFirstVisiblePosition() <= 0) {
      // Hide header
      if (getAnimation() != null && !getAnimation().hasEnded()) {
        // A running animation is not interrupted.
        refreshPending = true;
      } else {
        hideHeader();
      }
    } else {
      applyState(RefreshState.PULL_TO_REFRESH);
    }
  }

  /**
   * Call this when your refresh is done and the list should return to its
   * initial position.
   */
  public final void completeRefresh() {

    // Set before resetHeader() so hideHeader() uses the full header height rather than the
    // refreshing distance.
    currentState = RefreshState.PULL_TO_REFRESH;
    resetHeader();
  }

  /**
   * Sets a {@link RefreshListener} that will receive notifications
   * whenever the list should be refreshed.
   */
  public final void setRefreshListener(final RefreshListener listener) {

    this.refreshListener = listener;
  }

  @Override
  protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {

    super.onScrollChanged(l, t, oldl, oldt);

    if (!initialScrollDone) {
      initialScrollDone = true;
      // Skipped while refreshing, so the header stays in view.
      if (sHeaderOffset > 0 && currentState != RefreshState.REFRESHING) {
        setHeaderTopMargin(-sHeaderOffset);
      }
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    boolean handled = false;
    // While refreshLocked is set and a refresh runs, every touch is consumed and the list does not
    // scroll.
    if (!this.refreshLocked || this.currentState != RefreshState.REFRESHING) {
      switch (event.getAction()) {
        // User down
        case MotionEvent.ACTION_DOWN:
          if (this.getFirstVisiblePosition() == 0) {
            this.lastTouchY = event.getY();
          } else {
            // -1 marks a touch that began below the top of the list; the moves that follow leave
            // the header alone.
            this.lastTouchY = -1;
          }
          break;
          // User up
        case MotionEvent.ACTION_UP:
          // Only RELEASE_TO_REFRESH starts a refresh; lifting the finger in PULL_TO_REFRESH just
          // tucks the header away.
          if (this.lastTouchY != -1
              && (this.currentState == RefreshState.RELEASE_TO_REFRESH
                  || this.getFirstVisiblePosition() == 0)) {
            switch (currentState) {
              case RELEASE_TO_REFRESH:
                applyState(RefreshState.REFRESHING);
                hideHeader();
                break;
              case PULL_TO_REFRESH:
                resetHeader();
                break;
              default:
                break;
            }
          }
          break;
          // User moves finger on screen.
        case MotionEvent.ACTION_MOVE:
          if (lastTouchY != -1) {
            final float y = event.getY();
            float deltaY = y - this.lastTouchY;

            // Pulling down is damped and pushing up is not, so a 34 px downward move changes the
            // margin by 20 px.
            if (deltaY > 0) {
              deltaY /= 1.7f;
            }

            lastTouchY = y;

            // Calculate the new top margin for the headerView's layout.
            // Cannot get any smaller than -headerContainer.getHeight(), the
            // smaller this number is, the more of the header that is hidden.
            final int topMargin = Math.max(Math.round(deltaY) + headerTopMargin,
                -headerContainer.getHeight());
            // While refreshing, the header is not pulled below its top.
            setHeaderTopMargin(!refreshLocked && currentState == RefreshState.REFRESHING
                && topMargin > 0 ? 0 : topMargin);

            // The state flips when the margin crosses zero, once per crossing, because each branch
            // first checks the current state.
            if (headerTopMargin > 0) {
              // User is pulling down the refresh header.
              if (this.currentState == RefreshState.PULL_TO_REFRESH) {
                applyState(RefreshState.RELEASE_TO_REFRESH);

                // Begin rotating the arrow image.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
              }

            } else if (headerTopMargin < 0) {
              // User is pushing up the refresh header.
              if (this.currentState == RefreshState.RELEASE_TO_REFRESH) {
                applyState(RefreshState.PULL_TO_REFRESH);

                // Start rotating the arrow image back down.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateDown);
              }
            }
          }
          break;
        default:
          break;
      }
      // Handles scroll events.
      handled = super.onTouchEvent(event);
    } else {
      handled = true;
    }
    return handled;
  }

  @Override
  public void setOnItemClickListener(
      final AdapterView.OnItemClickListener listener) {

    // Not passed to super. The forwarder set in initHeader keeps receiving clicks, and this field
    // holds the caller's listener.
    this.itemClickListener = listener;
  }
}
