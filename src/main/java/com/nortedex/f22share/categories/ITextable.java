package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;

public interface ITextable {

	/**
	 * Sets the text in inner text field
	 */
	public Bitmap setText(String text);

	/**
	 * Returns the default text
	 */
	public String getDefaultText(Context context);

	/**
	 * The maximum number of characters that should be displayed in the text field.
	 */
	public int getTextableCharLimit();

}
