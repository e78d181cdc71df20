package com.calbeza.android.simple.app;

import android.app.Application;

public class MainApplication extends Application {
  private static MainApplication instance;

  public static MainApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Set instance first; the crash handler is installed only while started is false.
    if (!MainConfig.getInstance().started) {
      CrashHandler.getInstance().init(getApplicationContext());
    }
  }
}
