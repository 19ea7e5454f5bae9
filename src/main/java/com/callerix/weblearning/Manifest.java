/*
 * Exposes the app's custom permission names as compile-time string constants.
 */
package com.callerix.weblearning;

public final class Manifest {
  public static final class permission {
    /**
     * Name starts with the same value as BuildConfig.APPLICATION_ID.
     */
    public static final String JPUSH_MESSAGE = "com.callerix.cloudclassroom_hbwy.permission.JPUSH_MESSAGE";
  }
}
