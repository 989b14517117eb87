/*
 * Fetches an image from a URL on a worker thread, writes it as a JPEG to the public Pictures/share
 * folder and reports the file through an ImageDownLoadCallBack. The worker leaves its outcome in
 * mSaveMessage and currentFile, then messages messageHandler, which closes the progress dialog and
 * chooses the callback.
 */
package com.lp.systemshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DonwloadSaveImg {

	private ProgressDialog mSaveDialog;
	private Bitmap mBitmap;
	private String imageUrl;
	/**
	 * Set to 1 when the worker saved without an exception and 0 otherwise; messageHandler reads it
	 * afterwards.
	 */
	private int mSaveMessage;
	private File currentFile;
	private Context context;

	private ImageDownLoadCallBack callBack;

	public void donwloadImg(Context context, String url,
			ImageDownLoadCallBack callBack) {
		this.context = context;
		imageUrl = url;
		this.callBack = callBack;
		mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...",
				true);
		new Thread(saveFileRunnable).start();
	}

	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (!TextUtils.isEmpty(imageUrl)) {
					InputStream is = new URL(imageUrl).openStream();
					mBitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
				// A null bitmap, from an empty URL or undecodable data, makes compress throw, so
				// the catch below reports failure.
				saveImageToGallery(mBitmap);
				mSaveMessage = 1;

			} catch (Exception e) {
				mSaveMessage = 0;
				e.printStackTrace();
			}
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}

	};

	/**
	 * Built with the looper of the thread that creates this object, so dismissing the dialog and
	 * calling back happen on that thread.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mSaveDialog.dismiss();
			if (mSaveMessage == 1) {
				// Errors from flush are only printed, so a flag of 1 still needs the file to exist
				// before success is reported.
				if (currentFile.exists()) {
					callBack.onDownLoadSuccess(currentFile);
				}else {
					callBack.onDownLoadFailed();
				}
			} else {
				callBack.onDownLoadFailed();
			}

		}

	};

	public void saveImageToGallery(Bitmap bmp) {
		File appDir = new File(String.valueOf(Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).getAbsoluteFile()),
				"share");

		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		// The Math.random() prefix keeps file names apart, e.g. 0.25 gives "0.25share.jpg".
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
	}

}
