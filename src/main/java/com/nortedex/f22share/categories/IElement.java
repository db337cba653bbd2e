package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortedex.f22share.callbacks.OnElementsReadyListener;

public interface IElement {
	
	/**
	 * Returns an instance of elements ( in the fashion of background list in instagram)
	 * */
	public void getElementsAsync(OnElementsReadyListener listener);
	
	/**
	 *@param selectedElementID ID of the element in the list 
	 * */
	public Bitmap setElement(int selectedElementID);

	/**
	 * Returns the ID last passed to setElement, or a default chosen by the category.
	 */
	public int getSelectedElementID();
	
	/**
	 * Title shown above the element list.
	 */
	public String getTitle(Context context);
}
