/*
 * Decodes a Base64 string into a bitmap on whatever thread runs it, saves it as a JPEG in the
 * public Pictures/share folder, asks the media scanner to index it and reports the result through
 * an ImageDownLoadCallBack. The constructor shows a spinner dialog at once, so it must be called
 * where a dialog can be shown; run closes that dialog after calling back.
 */
package com.lp.systemshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdataBase64Bitmap implements Runnable {

	private ImageDownLoadCallBack callBack;
	private ProgressDialog pdDialog = null;
	private String base64str;
	private File file = null;
	private Context context;
	private File currentFile;

	public UpdataBase64Bitmap(Context context, String base64str,
			ImageDownLoadCallBack callBack) {
		super();
		this.base64str = base64str;
		this.callBack = callBack;
		this.context = context;
		ShowProgress();
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			// Malformed Base64 throws IllegalArgumentException, which the catch turns into a
			// failure report.
			byte[] bt = Base64.decode(base64str, Base64.NO_WRAP);
			bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			if (bitmap != null) {
				saveImageToGallery(context, bitmap);
			}
		} catch (Exception e) {
			// the result is reported below
		} finally {
			// bitmap is tested first because currentFile is set only once saving starts, so a null
			// bitmap never reaches it. The callback runs on this thread, before the dialog is
			// cancelled.
			if (bitmap != null && currentFile.exists()) {
				callBack.onDownLoadSuccess(currentFile);
				pdDialog.cancel();
			} else {
				callBack.onDownLoadFailed();
				pdDialog.cancel();
			}
		}

	}

	public void saveImageToGallery(Context context, Bitmap bmp) {
		File appDir = new File(String.valueOf(Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsoluteFile()),
				"share");

		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		String fileName = Math.random() + "share.jpg";
		currentFile = new File(appDir, fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(currentFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Notifies the media scanner so the gallery shows the new file; this broadcast is sent
		// even if writing failed.
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(currentFile)));
	}

	public void ShowProgress() {
		pdDialog = new ProgressDialog(context);
		pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		pdDialog.setTitle("加载数据");
		pdDialog.setMessage("正在处理,请稍后……");
		pdDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		pdDialog.show();
	}

}
