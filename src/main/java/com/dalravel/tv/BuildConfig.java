package com.dalravel.tv;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
