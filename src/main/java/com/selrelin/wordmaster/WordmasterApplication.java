/*
 * Application class based on MultiDexApplication; it adds no behavior of its own.
 */
package com.selrelin.wordmaster;

import androidx.multidex.MultiDexApplication;

public class WordmasterApplication extends MultiDexApplication {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
