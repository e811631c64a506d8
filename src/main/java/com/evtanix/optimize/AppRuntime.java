/*
 * Application subclass whose onCreate fills AppGlobals before any activity starts, so activities
 * can rely on its getters.
 */
package com.evtanix.optimize;

import android.app.Application;
import android.content.Context;

/**
 * 应用运行时：应用启动时创建全局对象
 */
public class AppRuntime extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppGlobals.init(this);
	}

	public Context getContext() {
		return getApplicationContext();
	}
}
