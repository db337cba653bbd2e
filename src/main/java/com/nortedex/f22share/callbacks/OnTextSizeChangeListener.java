/*
 * Callback reporting a new text size together with the original size.
 */
package com.nortedex.f22share.callbacks;

public interface OnTextSizeChangeListener {
	
	public void onTextSizeChange(float originalTextSize, float textSize);
}
