/*
 * Stand-in for the APICloud engine's module base class, which is a host and not rebuilt here. The
 * engine creates a module with its UZWebView and calls jsmethod_name(UZModuleContext) on it when
 * page script calls module.name(params).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

	protected Context mContext;

	public UZModule(UZWebView webView) {
		mContext = webView.getContext();
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);
	}

}
