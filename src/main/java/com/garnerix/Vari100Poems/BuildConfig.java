package com.garnerix.Vari100Poems;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
