/*
 * Callbacks for an image job: success hands over either a Bitmap or a File, and failure carries no
 * detail.
 */
package com.lp.systemshare;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Reports the result of DonwloadSaveImg and UpdataBase64Bitmap.
 */
public interface ImageDownLoadCallBack {

	void onDownLoadSuccess(Bitmap bitmap);

	void onDownLoadSuccess(File file);

	void onDownLoadFailed();

}
