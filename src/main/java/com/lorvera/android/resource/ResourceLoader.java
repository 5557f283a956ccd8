/*
 * Looks up a drawable id by name in the host app's package, then decodes it. Nothing is cached, so
 * each call decodes the picture again.
 */
package com.lorvera.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the SDK's pictures from the host app's drawables by name.
 */
public final class ResourceLoader {

  private ResourceLoader() {
  }

  /** The drawable of that name as a bitmap, null when the app has none. */
  public static Bitmap loadBitmap(final Context context, final String name) {
    final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    // getIdentifier answers 0 for an unknown name, and 0 is never a valid resource id, so that
    // case returns null without decoding.
    return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
  }
}
