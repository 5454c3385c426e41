package com.privavio.game.paqiangCar;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
