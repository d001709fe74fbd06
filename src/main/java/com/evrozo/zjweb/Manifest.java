/*
 * Custom permission name constants, each prefixed by the app package name.
 */
package com.evrozo.zjweb;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.evrozo.zjweb.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.evrozo.zjweb.permission.MIPUSH_RECEIVE";
  }
}
