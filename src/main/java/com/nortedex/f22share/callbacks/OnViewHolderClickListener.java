package com.nortedex.f22share.callbacks;

/**
 * Reports which child view was clicked along with the position of its holder.
 */
public interface OnViewHolderClickListener {
	/**
	 * @param position
	 *            Position of holder which view was clicked.
	 * @param viewId
	 *            viewId which was clicked.
	 * */
	public void onViewHolderClick(int position, int viewId);
}
