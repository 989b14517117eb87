/*
 * Gives empty bodies to both onDownLoadSuccess overloads and onDownLoadFailed, so subclasses
 * override only what they need.
 */
package com.lp.systemshare;

import android.graphics.Bitmap;

import java.io.File;

public class SimpleImageDownLoadCallBack implements ImageDownLoadCallBack {

	@Override
	public void onDownLoadSuccess(Bitmap bitmap) {
		
	}

	@Override
	public void onDownLoadFailed() {
		
	}

	@Override
	public void onDownLoadSuccess(File file) {
		
	}

}
