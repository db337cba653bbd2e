/*
 * A concrete RecyclerView.ViewHolder that only keeps the item view passed in and adds nothing
 * else.
 */
package com.nortedex.f22share.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
