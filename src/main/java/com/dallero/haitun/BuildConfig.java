package com.dallero.haitun;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
