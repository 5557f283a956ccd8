/*
 * Tab-screen base that adds a quit prompt on Back. While autoRefresh is true, onPause hides the
 * banner and cancels the refresh timer, and onResume shows the banner again with a task repeating
 * every 20 seconds. bannerLayout comes from BaseActivity.loadBanner, so subclasses must call
 * loadBanner in onCreate before the first onResume. onTabSelected and refreshContent are empty
 * hooks for subclasses.
 */
package com.soldezo.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.soldezo.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseTabActivity extends BaseActivity {
	Handler tabHandler;
	protected boolean autoRefresh = true;
	protected int refreshingList;
	Timer refreshTimer;
	TimerTask refreshTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tabHandler = new TabHandler(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the quit prompt, hosted by the main activity, and is consumed: only the
		// prompt's confirm quits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(globalApp.getMainActivity()).setMessage(this.getString(R.string.quit_dialog_prompt))
			.setPositiveButton(R.string.ok, new ConfirmQuitListener(this))
			.setNegativeButton(R.string.cancel, new CancelQuitListener(this))
			.show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Hiding the banner here is the signal onResume uses: GONE means this activity paused and
		// the banner must be reloaded. Nulling the timer lets onResume tell that no schedule is
		// running.
		if (autoRefresh) {
			if (bannerLayout.getVisibility() == View.VISIBLE) {
				bannerLayout.setVisibility(View.GONE);
			}
			
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (autoRefresh) {
			// This branch runs after a pause. It reloads the banner and starts a RefreshTask on a
			// new daemon timer. The first run is 20,000 ms after resume, then every 20,000 ms.
			if (bannerLayout.getVisibility() == View.GONE) {
				bannerLayout.setVisibility(View.VISIBLE);
				if (bannerView != null) {
					bannerView.reload(bannerAdCode);
				}
				
				if (refreshTask != null) {
					refreshTask.cancel();
					refreshTask = null;
				}
				
				refreshTask = new RefreshTask(this);
				refreshTimer = new Timer(true);
				
				refreshTimer.schedule(refreshTask, 20*1000, 20*1000);
			} else if (bannerLayout.getVisibility() == View.VISIBLE) {
				if (refreshTimer == null) {
					if (refreshTask != null) {
						refreshTask.cancel();
						refreshTask = null;
					}
					
					refreshTask = new FallbackRefreshTask(this);
					refreshTimer = new Timer(true);
					
					refreshTimer.schedule(refreshTask, 20*1000, 20*1000);	
				}
			}
		} else {
			// With autoRefresh off, the banner is hidden and no timer is created.
			if (bannerLayout.getVisibility() == View.VISIBLE) {
				bannerLayout.setVisibility(View.GONE);
			}
		}

	}
	
	public void onTabSelected(int itemId) { }
	
	public void refreshContent() { }
}
