/*
 * Stand-in for the ad service's SDK, which no reachable registry serves: it logs each request to
 * show the service's offer and shows nothing.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class b_2 {
	
	private static final b_2 INSTANCE = new b_2();
	
	public static b_2 a() {
		return INSTANCE;
	}
	
	public void a(Context context) {
		Log.i("b_2", "offer requested from " + context.getClass().getName());
	}
}
