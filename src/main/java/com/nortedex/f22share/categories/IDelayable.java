package com.nortedex.f22share.categories;

import com.nortedex.f22share.callbacks.OnImageReadyListener;

/***
 * This interface should be implemented whenever an aysnc call is made in order to generate the ImageGenerator and return a bitmap.
 */
public interface IDelayable {
	/**
	 * The listener is how the bitmap reaches the caller once the asynchronous work finishes.
	 */
	public void setOnImageReadyListener(OnImageReadyListener listener);
}
