/*
 * Callback that receives the Element array, such as the copy InspirationCategory.getElementsAsync
 * passes.
 */
package com.nortedex.f22share.callbacks;

import com.nortedex.f22share.model.Element;

public interface OnElementsReadyListener {
	public void onElementsReady(Element[] elements);
}
