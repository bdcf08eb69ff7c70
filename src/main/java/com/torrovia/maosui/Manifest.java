/*
 * Holds a single custom permission name as a string constant.
 */
package com.torrovia.maosui;

public final class Manifest {
  public static final class permission {
    public static final String maosui="getui.permission.GetuiService.com.torrovia.maosui";
  }
}
