package com.lp.systemshare;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 系统分享插件
 *
 */
public class SystemShare extends UZModule {

	/**
	 * These fields are kept between calls: shareImageUrl is set by the two image methods and
	 * jumpUrl only by jsmethod_systemshare, yet both feed the image-share callbacks.
	 */
	private String shareTitle = "", shareContent = "", shareImageUrl = "";
	private String jumpUrl = "";
	private File currentFile;

	public SystemShare(UZWebView webView) {
		super(webView);
	}

	/**
	 * 微信好友分享插件类
	 *
	 * @param moduleContext
	 *            uzmodule统一回调参数
	 */
	public void jsmethod_syswxfriend(UZModuleContext moduleContext) {
		// 获取分享图片
		if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {// 判断分享图片是否为空
			shareImageUrl = moduleContext.optString("imgUrl");
			// Context.checkSelfPermission exists only from API 23 (M), so older devices, where
			// storage permission is granted at install, go straight to UpdataImage.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				UpdataImage(moduleContext.getContext(), shareImageUrl, "", 1);
			} else {
				checkAndRequestPermission(moduleContext.getContext(),
						shareImageUrl, "", 1);
			}
		} else {
			Toast.makeText(mContext, "图片链接不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 微信朋友圈分享插件类
	 *
	 * @param moduleContext
	 *            uzmodule统一回调参数
	 */
	public void jsmethod_syswxcircle(UZModuleContext moduleContext) {
		// 获取分享图片
		if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {// 判断分享图片是否为空
			shareImageUrl = moduleContext.optString("imgUrl");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				UpdataImage(moduleContext.getContext(), shareImageUrl, "", 2);
			} else {
				checkAndRequestPermission(moduleContext.getContext(),
						shareImageUrl, "", 2);
			}

		} else {
			Toast.makeText(mContext, "图片链接不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 系统文本分享插件类
	 *
	 * @param moduleContext
	 *            uzmodule统一回调参数
	 */
	public void jsmethod_systemshare(UZModuleContext moduleContext) {
		// 获取标题和分享URL
		shareTitle = moduleContext.optString("title");
		jumpUrl = moduleContext.optString("url");
		// Shares when either part is non-empty; the two are joined with no separator, e.g. title
		// "Sale" and url "/p/1" give "Sale/p/1".
		if (!TextUtils.isEmpty(shareTitle) || !TextUtils.isEmpty(jumpUrl)) {// 判断标题和URL是否都为空
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareTitle + jumpUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// createChooser returns a new intent, so NEW_TASK is set on it as well as on the inner
			// one.
			startActivity(Intent.createChooser(intent, "分享").setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
		}

	}

	/**
	 * 判断是否有写入存储卡权限
	 *
	 * @param context
	 *            上下文活动
	 * @param url
	 *            图片url
	 * @param title
	 *            标题
	 * @param shareType
	 *            1为微信1，2为朋友圈
	 */
	private void checkAndRequestPermission(Context context, String url,
			String title, int shareType) {
		// When the permission is missing, nothing is requested or downloaded; only a toast is
		// shown.
		if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			UpdataImage(context, url, title, shareType);
		} else {
			Toast.makeText(context, "请打开读写手机存储权限", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断图片url下载
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param url
	 *            连接url
	 * @param shareType
	 *            微信类型
	 */
	private void UpdataImage(final Context context, String url,
			final String title, final int shareType) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			DonwloadSaveImg mDownImg = new DonwloadSaveImg();
			// Passes the shareImageUrl field, which both callers set to the same string as url.
			mDownImg.donwloadImg(context, shareImageUrl,
					new ImageDownLoadCallBack() {
						@Override
						public void onDownLoadSuccess(Bitmap bitmap) {

						}

						@Override
						public void onDownLoadFailed() {

						}

						@Override
						public void onDownLoadSuccess(File file) {
							// Runs through DonwloadSaveImg's handler on the thread that called
							// UpdataImage; onDownLoadFailed is empty here, so a failed download
							// shows nothing.
							if (file.exists()) {
								if (shareType == 1) {
									ShareUtils.throughIntentShareWXImage(
											context, file.getPath());
								} else {
									Uri uri = null;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										try {
											String path = MediaStore.Images.Media
													.insertImage(
															context.getContentResolver(),
															file.getPath(),
															"bigbang.jpg", null);
											uri = Uri.parse(path);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									} else {
										uri = Uri.fromFile(file);
									}
									// The caption is title plus jumpUrl; both callers pass an
									// empty title, so only a jumpUrl left by an earlier
									// jsmethod_systemshare call, or an empty string, is sent. The
									// cast requires the context to be an Activity.
									ShareUtils
											.throughIntentShareWXCircle(
													(Activity) context,
													title + jumpUrl, uri);
								}
							}
						}
					});
		} else {
			// Constructed here so its progress dialog is shown on the calling thread before the
			// decoding moves to a new thread.
			UpdataBase64Bitmap updataBase64bitmap = new UpdataBase64Bitmap(
					context, shareImageUrl, new SimpleImageDownLoadCallBack() {
						// Runs on the worker thread started below and branches on shareType the
						// same way as the URL path.
						@Override
						public void onDownLoadSuccess(File file) {
							if (file.exists()) {
								if (shareType == 1) {
									ShareUtils.throughIntentShareWXImage(
											context, file.getPath());
								} else {
									Uri uri = null;
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										try {
											String path = MediaStore.Images.Media
													.insertImage(
															context.getContentResolver(),
															file.getPath(),
															"bigbang.jpg", null);
											uri = Uri.parse(path);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									} else {
										uri = Uri.fromFile(file);
									}
									ShareUtils
											.throughIntentShareWXCircle(
													(Activity) context,
													title + jumpUrl, uri);
								}
							}
						}

						@Override
						public void onDownLoadFailed() {
							// called from the worker thread, so the toast is posted to the main thread
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "图片下载失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
			new Thread(updataBase64bitmap).start();
		}

	}

}
