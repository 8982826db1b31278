package com.galsaria.groundskeep2f;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
