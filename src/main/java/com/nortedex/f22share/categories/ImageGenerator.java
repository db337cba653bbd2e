package com.nortedex.f22share.categories;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Root of all ImageGenerations. Responsible for using the correct layout, setting the app icon, name.
 * */
 class ImageGenerator {

	View mainImage;

	protected ImageGenerator(Context context, int layout, String appName, int appIcon) {
		// inflate a view with the given layout
		mainImage = LayoutInflater.from(context).inflate(layout, null, false);
		// set the app logo and app name in the layout
		ImageView ivAppIcon = (ImageView) mainImage.findViewById(R.id.app_icon);
		TextView tvAppName = (TextView) mainImage.findViewById(R.id.app_name);

		// If the layout has no icon or name view, or the name is empty, both are left as inflated.
		if (ivAppIcon != null && tvAppName != null && !TextUtils.isEmpty(appName)) {
			ivAppIcon.setBackgroundResource(appIcon);
			// if the app name has more than 10 characters only a space follows it,
			// otherwise the "by" text is appended
			String by = appName.length()>10 ? " " : " "+getString(R.string.by)+" ";
			tvAppName.setText(appName.toUpperCase() + by);
		}
	}

	/**
	 * Does not make use of previous stored field in order to generate an image, should always be called after all possible changes to mainImage.
	 */
	protected Bitmap generateImage() {
		// The output is always 1080x1080 pixels whatever the layout asks for, so layouts must fit
		// that square.
		mainImage.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		Bitmap bitmap = Bitmap.createBitmap(mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		mainImage.layout(0, 0, mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight());
		mainImage.draw(c);

		return bitmap;
	}

	protected String getString(int res){
		return mainImage.getContext().getString(res);
	}

	Bitmap setImageBackground(String fileName) {
		AssetManager assetManager = mainImage.getContext().getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			// Thumbnail names map to the full image asset, e.g. "inspiration_thumb_bg2" opens
			// "inspiration_bg2.jpg".
			istr = assetManager.open(fileName.replace("thumb_", "") + ".jpg");
			bitmap = BitmapFactory.decodeStream(istr);

			// An IOException leaves the old background in place and returns null.
			mainImage.setBackground(new BitmapDrawable(mainImage.getContext().getResources(), bitmap));
		} catch (IOException e) {
		}
		return bitmap;
	}
}
