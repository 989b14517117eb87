/*
 * Starts WeChat's friend-share and timeline-share screens directly with an ACTION_SEND image
 * intent. The friend method builds the image Uri from a file path itself. The timeline method
 * takes a ready Uri and adds caption text.
 */
package com.lp.systemshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a saved image to WeChat's share screens.
 */
public class ShareUtils {

	/**
	 * 分享图片给微信好友
	 *
	 * @param context
	 *            上下文，不必是Activity
	 * @param path
	 *            图片路径
	 */
	public static void throughIntentShareWXImage(Context context, String path) {
		Uri uri = null;
		// From API 24 a file:// Uri may not leave the app, so the image goes through MediaStore.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				// insertImage copies the file into the media store and returns a content Uri
				// string. If it throws FileNotFoundException, only the stack trace is printed, uri
				// stays null, and the intent is still started.
				uri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), path, "bigbang.jpg", null));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			uri = Uri.fromFile(new File(path));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// This flag is needed because the context may be a plain Context rather than an Activity,
		// and starting an activity from outside an Activity requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 分享图片到微信朋友圈
	 *
	 * @param activity
	 *            上下文活动
	 * @param text
	 *            朋友圈文字
	 * @param uri
	 *            图片uri
	 */
	public static void throughIntentShareWXCircle(Activity activity,
			String text, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The caption travels in an extra named Kdescription. No NEW_TASK flag is set here because
		// the caller passes an Activity.
		intent.putExtra("Kdescription", text);
		activity.startActivity(intent);
	}

}
