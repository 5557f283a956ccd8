/*
 * One method, which the browser's close button calls; implementers decide how to close.
 */
package com.lorvera.android.view;

/**
 * Told when the user closes the SDK's browser.
 */
public interface BrowserCallback {
  void closeBrowser();
}
