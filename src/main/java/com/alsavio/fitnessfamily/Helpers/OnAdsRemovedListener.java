/*
 * Callback interface with one method, onAdsRemoved, for code to be told when ads have been
 * removed.
 */
package com.alsavio.fitnessfamily.Helpers;

public interface OnAdsRemovedListener {

	void onAdsRemoved();

}
