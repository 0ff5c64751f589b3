/*
 * Installs MultiDex before anything else runs and stores the application in a static field during
 * onCreate, so any code can reach the application context.
 */
package com.fenlenor.studio.application;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}
}
