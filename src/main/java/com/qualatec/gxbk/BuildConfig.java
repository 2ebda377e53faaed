package com.qualatec.gxbk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
