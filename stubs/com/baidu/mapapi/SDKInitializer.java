// Stand-in for the map service's SDK set-up (com.baidu.mapapi.SDKInitializer): the map stand-ins
// need none.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
