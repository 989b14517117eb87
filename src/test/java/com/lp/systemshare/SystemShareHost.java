/*
 * Works as a command-line harness that runs one module call chosen by the method and params system
 * properties. It builds an Activity with storage permission granted, invokes the module by
 * reflection, and pumps the main looper until its dialogs close. It then prints every started
 * intent, including one nested in a chooser, the latest toast, and each file saved under
 * Pictures/share. SystemShareTest reuses activity(), call() and shareDir() so that both drive the
 * module the same way.
 */
package com.lp.systemshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: plays the APICloud engine's part for one JavaScript call on the Android host
 * (Robolectric) and prints what came of it. Its name keeps it out of plain mvn test:
 * mvn -q test -Dtest=SystemShareHost -Dmethod=systemshare -Dparams='{"title":"Hi ","url":"https://example.org"}'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemShareHost {

	/**
	 * An Activity of the app, with the storage permission granted as the user would.
	 */
	static Activity activity() {
		// setup() takes the Activity through create, start and resume, so it is live when the
		// module shows dialogs or starts activities from it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The grant is made on the application shadow, so permission checks pass from then on. A
		// test can revoke it later with denyPermissions.
		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return activity;
	}

	/**
	 * Creates the module with its UZWebView and calls jsmethod_ + method with the JSON params, as
	 * the engine does, then runs the main looper until the module's dialogs have closed.
	 */
	static void call(Activity activity, String method, String params) throws Exception {
		SystemShare module = new SystemShare(new UZWebView(activity));
		// The method is found by name. A misspelled or missing method, including "jsmethod_null"
		// when the property is absent, throws NoSuchMethodException. An exception inside the
		// module arrives wrapped in InvocationTargetException.
		SystemShare.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(
				module, new UZModuleContext(new JSONObject(params), activity));
		long end = System.currentTimeMillis() + 10000;
		// The do-while idles the looper at least once even when no dialog ever appears. Each 10 ms
		// sleep gives background work time to post back to the main thread. The loop stops once no
		// shown dialog is still showing, or after 10 seconds, in which case it returns without
		// failing.
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing)
				&& System.currentTimeMillis() < end);
	}

	/**
	 * The folder where the module saves its images.
	 */
	static File shareDir() {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "share");
	}

	@Test
	public void run() throws Exception {
		Activity activity = activity();
		call(activity, System.getProperty("method"), System.getProperty("params"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			System.out.println("nothing was started");
		}
		// Each getNextStartedActivity call removes the intent it returns, so this loop drains the
		// queue and prints every launch in order.
		for (; intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
			print("started: ", intent);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// listFiles returns null when the share folder was never created, and the loop condition
		// handles that case.
		File[] files = shareDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			System.out.println("saved: Pictures/share/" + files[i].getName() + ", "
					+ files[i].length() + " bytes");
		}
	}

	private static void print(String prefix, Intent intent) {
		System.out.println(prefix + intent.getAction() + " component=" + intent.getComponent()
				+ " type=" + intent.getType()
				+ " text=" + intent.getStringExtra(Intent.EXTRA_TEXT)
				+ " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
				+ " Kdescription=" + intent.getStringExtra("Kdescription"));
		// A chooser carries the real send intent in EXTRA_INTENT, so the method recurses once with
		// an indented prefix to show it.
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (inner != null) {
			print("  inside: ", inner);
		}
	}

}
