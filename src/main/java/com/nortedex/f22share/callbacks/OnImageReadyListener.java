/*
 * Callback that hands over a finished Bitmap, for categories implementing IDelayable.
 */
package com.nortedex.f22share.callbacks;

import android.graphics.Bitmap;

public interface OnImageReadyListener {
	public void onImageReady(Bitmap cropedBitmap);
}
