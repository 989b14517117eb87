/*
 * Stand-in for the APICloud engine's call context, which is a host and not rebuilt here: the JSON
 * parameters of one JavaScript call and the Activity it is made from.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject params;
	private final Context context;

	public UZModuleContext(JSONObject params, Context context) {
		this.params = params;
		this.context = context;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public Context getContext() {
		return context;
	}

}
