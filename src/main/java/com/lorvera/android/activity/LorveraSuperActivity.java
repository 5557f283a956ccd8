package com.lorvera.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvera.android.display.ScreenInfo;
import com.lorvera.android.manager.LorveraManager;

/**
 * A very basic activity class from which all Lorvera activities can inherit from. 
 *
 */
public class LorveraSuperActivity extends Activity {

  protected ScreenInfo displayHelper;
  
  @Override
  protected void onCreate( Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    displayHelper = new ScreenInfo(this);
  }

  @Override
  protected void onResume() {
    
    // Every subclass reports resume and stop to LorveraManager through these overrides, as long as
    // it calls super.
    LorveraManager lorveraManager = LorveraManager.getInstance(this);
    lorveraManager.onActivityResumed(this);
    super.onResume();
  }
  
  @Override
  protected void onStop() {

    LorveraManager lorveraManager = LorveraManager.getInstance(this);
    lorveraManager.onActivityStopped(this);
    super.onStop();
  }
  
  /**
   * No-op defaults that the activities showing a banner override.
   */
  public void setBannerState( final int state) {
    ;
  }

  public void showBanner() {
    ;
  }

  public void hideBanner() {
    ;
  }
}
