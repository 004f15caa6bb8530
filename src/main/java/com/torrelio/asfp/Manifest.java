/*
 * Declares the app's custom permission names as string constants so code can refer to them.
 */
package com.torrelio.asfp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torrelio.asfp.permission.JPUSH_MESSAGE";
    public static final String asfp = "getui.permission.GetuiService.com.lzz.asfp";
  }
}
