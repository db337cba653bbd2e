/*
 * Binds one element thumbnail tile: it marks the tile selected or not and loads its image with
 * Glide from a URL, a local file or a drawable named by the path. CheckPattern decides which of
 * those three the path is, and getImageSource turns the path into the matching Glide model. Clicks
 * report VIEW_HOLDER_TYPE_ELEMENT and the adapter position to the listener.
 */
package com.nortedex.f22share.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementItemViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_HOLDER_TYPE_ELEMENT = 102;

    private View stroke;
    private View shadow;
    private ImageView imageView;
    private OnViewHolderClickListener listener;

    public ElementItemViewHolder(View itemView, final OnViewHolderClickListener clickListener) {
        super(itemView);

        this.listener = clickListener;
        stroke = Utils.findView(itemView, R.id.scrollView_item_background_stroke);
        shadow = Utils.findView(itemView, R.id.view_shadow);
        imageView = (ImageView) Utils.findView(itemView, R.id.scrollView_item_background_image);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewHolderClick(VIEW_HOLDER_TYPE_ELEMENT, getAdapterPosition());
                }
            }
        });
    }

    private static class CheckPattern {
        static final int TYPE_URL = 1;
        static final int TYPE_FILE = 2;
        static final int TYPE_RESOURCE = 3;

        static int getPatternType(String path) {
            Matcher m = Pattern
                    .compile("^(http://|https://)")
                    .matcher(path);

            File file = new File(path);

            return m.find() ? TYPE_URL : file.exists() && file.isFile() ? TYPE_FILE : TYPE_RESOURCE;
        }
    }

    public void reset(boolean selected, String pathToThumbnail, RequestOptions requestOptions) {
        // The stroke's activated state and the shadow's visibility both follow selected; the
        // shadow is GONE when the tile is not selected.
        stroke.setActivated(selected);
        shadow.setVisibility(selected?View.VISIBLE:View.GONE);
        int type = CheckPattern.getPatternType(pathToThumbnail);

        // Images load at their original size with no animation. The caller's requestOptions are
        // applied only for local files; URLs and resources load without them.
        RequestOptions reqOpts = RequestOptions.overrideOf(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        reqOpts.apply(RequestOptions.noAnimation());
        if (type == CheckPattern.TYPE_FILE) {
            reqOpts.apply(requestOptions);
            Glide.with(itemView.getContext()).load(getImageSource(itemView.getContext(), type, pathToThumbnail)).apply(reqOpts).into(imageView);
        } else {
            Glide.with(itemView.getContext()).load(getImageSource(itemView.getContext(), type, pathToThumbnail)).apply(reqOpts).into(imageView);
        }
    }

    private Object getImageSource(Context context, int type, String path) {
        Object imgSource = path;
        switch (type) {
            case CheckPattern.TYPE_URL:
                imgSource = path;
                break;
            case CheckPattern.TYPE_FILE:
                File file = new File(path);
                imgSource = file;
                break;
            // Any other type value falls through to the same resource lookup as TYPE_RESOURCE.
            default:
            case CheckPattern.TYPE_RESOURCE:
                imgSource = Utils.getResourceIdForImageName(context, path);
                break;
        }

        return imgSource;
    }

}
