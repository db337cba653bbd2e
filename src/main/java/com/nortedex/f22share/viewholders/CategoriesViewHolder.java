/*
 * Binds one category tile in a RecyclerView: its label, a drawable chosen from the category name,
 * and optionally an app image with a blurred copy behind it. Clicks go to the listener with type 0
 * and the holder's current adapter position. The blurred copy is kept as the tag of the background
 * image view, so later binds of the same holder reuse it instead of running the RenderScript blur
 * again.
 */
package com.nortedex.f22share.viewholders;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;

public class CategoriesViewHolder extends RecyclerView.ViewHolder {

    private ImageView categoryImage;
    private ImageView categoryImageBackground;
    private ImageView categoryBackground;
    private TextView categoryName;
    private OnViewHolderClickListener onViewHolderClickListener;

    public CategoriesViewHolder(View itemView, final OnViewHolderClickListener listener) {
        super(itemView);
        this.categoryImage = (ImageView) itemView.findViewById(R.id.category_view_holder_image2);
        this.categoryImageBackground = (ImageView) itemView.findViewById(R.id.category_view_holder_image1);
        this.categoryBackground = (ImageView) itemView.findViewById(R.id.category_view_holder_background);
        this.categoryName = (TextView) itemView.findViewById(R.id.category_view_holder_text);
        onViewHolderClickListener = listener;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onViewHolderClickListener != null){
                    onViewHolderClickListener.onViewHolderClick(0, getAdapterPosition());
                }
            }
        });
    }

    public void reset(String categoryNameRes) {
        categoryName.setText(categoryNameRes);
        // Clears images left over from an earlier bind, because holders are recycled.
        categoryImage.setBackground(null);
        categoryImageBackground.setImageBitmap(null);
        // Turns the name into a resource name. For example, "Push + Pull" becomes "Push_+_Pull",
        // then "Push_n_Pull", and after lowercasing the lookup is for share_cs_push_n_pull.
        String bgImage = categoryNameRes.replaceAll(" ", "_").replaceAll("'", "").replaceAll("\\+", "n");
        int resID = itemView.getResources().
                getIdentifier("share_cs_" + bgImage.toLowerCase(), "drawable",
                              itemView.getContext().getPackageName());
        // getIdentifier returns 0 when no such drawable exists, and the generic
        // share_cs_image_from_app drawable is used instead.
        if (resID <= 0)
            resID = R.drawable.share_cs_image_from_app;
       categoryBackground.setBackgroundResource(resID);
    }

    public void reset(String categoryName, Bitmap appImage) {
        reset(categoryName);
        categoryImage.setImageBitmap(appImage);
        // A tag set by an earlier bind is reused as it is, even when appImage differs. Only a
        // holder whose tag is still null runs the blur.
        Bitmap tagBmp = (Bitmap) categoryImageBackground.getTag();
        if (tagBmp == null) {
            tagBmp = blurBitmap(appImage);
        }
        categoryImageBackground.setImageBitmap(tagBmp);
        categoryImageBackground.setTag(tagBmp);
    }

    /**
     * Returns null below API 17 or when the input is null. Otherwise it copies the input into a
     * RenderScript allocation, runs the intrinsic Gaussian blur at the maximum radius of 25 into a
     * second allocation of the same type, and copies the result into a new ARGB_8888 bitmap of the
     * same size.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                RenderScript rs = RenderScript.create(itemView.getContext().getApplicationContext());

                Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
                Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

                //Intrinsic Gausian blur filter
                ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));//element matches input and output
                intrinsicBlur.setRadius(25);//min radius 1 max 25, the bigger the radius the slower the blur
                intrinsicBlur.setInput(tmpIn);
                intrinsicBlur.forEach(tmpOut);
                tmpOut.copyTo(outputBitmap);
            }
        }
        return outputBitmap;

    }

}
