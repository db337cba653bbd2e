package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * To better organize the flow of code, when an image must be shown in the background of a category it should implement this interface. It's important to 
 * note that the image displayed should be the image which is returned, not just set in the background. 
 * */
public interface IImageable {

	/**
	 * The returned bitmap, not the view background, is the image that must be displayed.
	 */
	public Bitmap setImage(Context context, Bitmap imageBitmap);
}
