package com.android.miaomiaojy;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
