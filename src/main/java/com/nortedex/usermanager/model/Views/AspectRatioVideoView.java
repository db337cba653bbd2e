package com.nortedex.usermanager.model.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size its layout gives it instead of shrinking to the video's own
 * size, so a caller that sets a width and height in the video's aspect ratio gets the video
 * filling exactly that box.
 */
public class AspectRatioVideoView extends VideoView {

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called, so the video's own size plays no part. getDefaultSize
        // takes the spec size under AT_MOST and EXACTLY, and the suggested minimum only when
        // unspecified.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
