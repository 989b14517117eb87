/*
 * Stand-in for the APICloud engine's page view, which is a host and not rebuilt here. It only
 * carries the Context (the app's Activity) that the module runs in.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

	private final Context context;

	public UZWebView(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

}
