/*
 * Holds one public, mutable pitchId field. A fixed serialVersionUID keeps serialized copies
 * readable while the class shape stays the same.
 */
package com.lorvera.android.bean;

import java.io.Serializable;

/**
 * An ad as the SDK passes it to its popup.
 */
public class LorveraBean implements Serializable {

  private static final long serialVersionUID = 1L;

  public String pitchId;
}
