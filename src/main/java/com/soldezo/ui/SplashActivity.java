/*
 * Shows a splash image that fades in and then out, each over 1.5 seconds, after preparing the
 * cache directory. The fade-in's listener is handed the fade-out animation, and the fade-out's
 * listener gets the activity. startMainActivity records the screen size in the application object,
 * opens MainActivity and finishes the splash so it is not left on the back stack.
 */
package com.soldezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.soldezo.R;
import com.soldezo.utility.GlobalApp;

public class SplashActivity extends Activity {
	GlobalApp globalApp;
	ImageView coverView;
	boolean animationDone = false;

	// Stores the screen size and moves on to the main screen
	final void startMainActivity() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int heightPixels;
		int widthPixels;
		//The shorter side is kept as height, the longer side as width
		if(metrics.widthPixels > metrics.heightPixels) {
			heightPixels = metrics.heightPixels;
			widthPixels = metrics.widthPixels;
		} else {
			heightPixels = metrics.widthPixels;
			widthPixels = metrics.heightPixels;
		}
		globalApp.setScreenHeight(heightPixels);
		globalApp.setScreenWidth(widthPixels);
		Rect rect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		this.getWindow().findViewById(android.R.id.content).getTop();
		this.startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splashactivity);
        
        globalApp = ((GlobalApp)this.getApplication());
        globalApp.initCacheDirectory();
		coverView = (ImageView)this.findViewById(R.id.splashcover);
		AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(1500);
		AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(1500);
		in.setAnimationListener(new SplashFadeListener(this, out));
		out.setAnimationListener(new SplashEndListener(this));
		coverView.setAnimation(in);
	}
}
