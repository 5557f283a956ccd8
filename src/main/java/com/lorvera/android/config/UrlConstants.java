/*
 * Public constant allow lists: no hosts or paths are listed yet, and only the http and https
 * schemes are.
 */
package com.lorvera.android.config;

/**
 * Which links the SDK's browser opens itself: the hosts, paths and schemes it accepts.
 */
public final class UrlConstants {

  public static final String[] ALLOWED_HOSTS = {};
  public static final String[] ALLOWED_PATHS = {};
  public static final String[] ALLOWED_SCHEMES = {"http", "https"};

  private UrlConstants() {
  }
}
