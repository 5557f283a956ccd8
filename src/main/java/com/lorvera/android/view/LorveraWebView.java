/*
 * WebView that makes itself GONE just before its own destroy().
 */
package com.lorvera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that hides itself before it is destroyed.
 */
public class LorveraWebView extends WebView {

  public LorveraWebView(Context context) {
    super(context);
  }
  
  public LorveraWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LorveraWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void destroy() {
    
    // Hiding first keeps the view from being drawn while it is being destroyed.
    setVisibility(GONE);
    super.destroy();
  }
}
