/*
 * Builds a shareable image that shows one block of text over one of six fixed backgrounds.
 * setCanvas creates the TextImageGenerator stored in mImageGenerator, and generateImage,
 * setElement and setText all render through it, so setCanvas must be called first. The text comes
 * from the user's text, then the app-supplied text, then a localized default, whichever is the
 * first non-empty one.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

public class TextCategory extends AbstractCategory implements ITextable, IElement {


	public static final Parcelable.Creator<TextCategory> CREATOR = new Parcelable.Creator<TextCategory>() {
		public TextCategory createFromParcel(Parcel in) {
			return new TextCategory(in);
		}

		public TextCategory[] newArray(int size) {
			return new TextCategory[size];
		}
	};

	/**
	 * Null until setCanvas assigns it.
	 */
	ImageGenerator mImageGenerator;
	private String userText;
	/**
	 * Stays null if init does not run.
	 */
	Element[] mElements;
	private int selectedElementID;

	public TextCategory(ParamsObject params) {
		super(params);
		// shouldAppear always returns true here, so init always runs.
		if (shouldAppear()){
			init();
		}
	}

	/**
	 * Creates backgrounds with IDs 1 to 6 and selects ID 1.
	 */
	private void init(){
		mElements = new Element[6];

		Element element1 = new Element();
		Element element2 = new Element();
		Element element3 = new Element();
		Element element4 = new Element();
		Element element5 = new Element();
		Element element6 = new Element();

		element1.setElementID(1);
		element1.setPathToThumbnail("text_thumb_bg1");

		element2.setElementID(2);
		element2.setPathToThumbnail("text_thumb_bg2");

		element3.setElementID(3);
		element3.setPathToThumbnail("text_thumb_bg3");

		element4.setElementID(4);
		element4.setPathToThumbnail("text_thumb_bg4");

		element5.setElementID(5);
		element5.setPathToThumbnail("text_thumb_bg5");

		element6.setElementID(6);
		element6.setPathToThumbnail("text_thumb_bg6");

		selectedElementID = element1.getElementID();

		mElements[0] = element1;
		mElements[1] = element2;
		mElements[2] = element3;
		mElements[3] = element4;
		mElements[4] = element5;
		mElements[5] = element6;

	}

	private class TextImageGenerator extends ImageGenerator{

		TextView textArea;

		TextImageGenerator(Context context) {
			super(context, R.layout.text_layout, paramsObject.getAppName(), 
					paramsObject.getAppLogoResourceID());
			textArea = (TextView) mainImage.findViewById(R.id.text_category_text_view);
		}

		@Override
		protected Bitmap generateImage() {
			Element element = getSelectedElement();
			setImageBackground(element.getPathToThumbnail());

			// TextUtils.isEmpty treats null and "" the same, so a blank user text falls through to
			// the app text, and then to the default.
			if (TextUtils.isEmpty(userText)){
				if (TextUtils.isEmpty(paramsObject.getTextFromApp())){
					textArea.setText(getDefaultText(textArea.getContext()));
				} else {
					textArea.setText(paramsObject.getTextFromApp());
				}
			} else {
				textArea.setText(userText);
			}
			return super.generateImage();
		}
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_text);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		// Each call replaces the earlier generator and renders once.
		mImageGenerator = new TextImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.bottom_bar_background);
	}

	@Override
	public void getElementsAsync(OnElementsReadyListener callback) {
		callback.onElementsReady(mElements);
	}

	@Override
	public Bitmap setElement(int elementID) {
		selectedElementID = elementID;
		return mImageGenerator.generateImage();
	}

	@Override
	public int getSelectedElementID() {
		return selectedElementID;
	}

	/**
	 * Unknown IDs fall back to the first background.
	 */
	private Element getSelectedElement(){
		for (Element element : mElements){
			if (element.getElementID() == selectedElementID){
				return element;
			}
		}
		return mElements[0];
	}

	@Override
	public String getDefaultText(Context context) {
		return context.getString(R.string.share_with_friends_place_your_text_here);
	}

	@Override
	public Bitmap setText(String text) {
		// Stores the text as given, with no cap, and re-renders; null or empty brings back the
		// fallback text.
		userText = text;
		return mImageGenerator.generateImage();
	}

	@Override
	public int getTextableCharLimit() {
		// Only reported to callers; nothing in this class enforces it.
		return 130;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the reads in the Parcel constructor. userText is saved, but
		// the selected background is not.
		super.writeToParcel(dest, flags);
		dest.writeDouble(paramsObject.getWeight());
		dest.writeInt(paramsObject.getReps());
		dest.writeLong(paramsObject.getDurationInMillis());
		dest.writeString(paramsObject.getTextFromApp());
		dest.writeString(userText);
	}

	private TextCategory(Parcel in){
		super(in);
		paramsObject.setWeight(in.readDouble());
		paramsObject.setReps(in.readInt());
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setTextFromApp(in.readString());
		userText = in.readString();
		// Restores the six backgrounds and resets the selection to ID 1.
		init();
	}
	
}
