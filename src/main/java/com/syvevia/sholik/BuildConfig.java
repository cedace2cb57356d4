package com.syvevia.sholik;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
