/*
 * Binds one stats tile: it marks the tile selected or not and shows the drawable for its stat type
 * id. Clicks report VIEW_HOLDER_TYPE_STATS and the adapter position to the listener.
 */
package com.nortedex.f22share.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;

public class StatsViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_HOLDER_TYPE_STATS = 103;

    private View stroke;
    private View shadow;
    private ImageView statImage;
    private OnViewHolderClickListener listener;

    public StatsViewHolder(View itemView, final OnViewHolderClickListener clickListener) {
        super(itemView);

        this.listener = clickListener;
        stroke = Utils.findView(itemView, R.id.stat_view_stroke);
        shadow = Utils.findView(itemView, R.id.view_shadow);
        statImage = (ImageView) Utils.findView(itemView, R.id.stat_view_image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onViewHolderClick(VIEW_HOLDER_TYPE_STATS, getAdapterPosition());
                }
            }
        });
    }

    public void reset(boolean selected, int statTypeID) {
        // Stroke activation and shadow visibility both follow selected; the shadow is GONE, not
        // just invisible, when the tile is not selected.
        stroke.setActivated(selected);
        shadow.setVisibility(selected?View.VISIBLE:View.GONE);
        int resID = getResourceForStatType(statTypeID);
        // An unknown id yields -1 and leaves the image view untouched, so it keeps whatever an
        // earlier bind showed.
        if (resID!= -1){
            statImage.setImageResource(resID);
        }
    }

    /**
     * Maps ids 0 to 5 to drawables. For example, 4 gives share_stats_dis_dur_cal and 5 gives
     * share_stats_wei_rep_dur; the order of the case labels does not matter. Any other id returns
     * -1.
     */
    private int getResourceForStatType(int statTypeID){
        int resID = -1;
        switch (statTypeID){

            case 0:
                resID = R.drawable.share_stats_none;
                break;
            case 1:
                resID = R.drawable.share_stats_distance;
                break;
            case 2:
                resID = R.drawable.share_stats_weight;
                break;
            case 3:
                resID = R.drawable.share_stats_reps;
                break;
            case 5:
                resID = R.drawable.share_stats_wei_rep_dur;
                break;
            case 4:
                resID = R.drawable.share_stats_dis_dur_cal;
                break;
            default:
                break;
        }
        return resID;
    }
}
