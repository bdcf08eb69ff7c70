/*
 * Application subclass whose onCreate only runs the A3App superclass startup.
 */
package com.torrovia.maosui;

import com.renredex.imagepicker.A3App;

public class MSApplication extends A3App {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
