package com.lorvera.android.display;

/**
 * Facts about the device the SDK reports with its requests.
 */
public class DeviceInfo {
}
