/*
 * Writes each caught exception to Android's error log under the tag Lorvera, with its place and
 * stack trace.
 */
package com.lorvera.android.log;

import android.util.Log;

/**
 * Logs the errors the SDK catches.
 */
public final class ErrorLogger {

  private ErrorLogger() {
  }

  public static void log(final String where, final Exception e) {
    Log.e("Lorvera", where, e);
  }
}
