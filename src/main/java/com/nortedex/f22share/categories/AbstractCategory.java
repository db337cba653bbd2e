package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.model.ParamsObject;

public abstract class AbstractCategory implements Parcelable {

	protected ImageGenerator mImageGenerator;
	ParamsObject paramsObject;

	public AbstractCategory(ParamsObject paramsObject) {
		this.paramsObject = paramsObject;
	}

	/**
	 * Depending on subclass, we display certain parameters. If all parameters are null, we don't show the category. 
	 * */
	public abstract boolean shouldAppear();

	/**
	 * Set the layout of ImageGenerator
	 * 
	 * @return Bitmap which is generated from setting the views.
	 * */
	public abstract Bitmap setCanvas(Context context);

	/**
	 * Returns a bitmap generated from the ImageGenerator. Must be called after setCanvas()
	 * 
	 * @return Bitmap of final image.
	 * */
	public abstract Bitmap generateImage();

	public abstract String getCategoryName(Context context);

	public ParamsObject getParamsObject() {
		return paramsObject;
	}

	/**
	 * The field order here must match the read order in the Parcel constructor below; subclasses
	 * append their own fields after these five.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(paramsObject.getAppName());
		out.writeString(paramsObject.getAppIdentifier());
		out.writeString(paramsObject.getLocationIdentifier());
		out.writeString(paramsObject.getLocationName());
		out.writeInt(paramsObject.getAppLogoResourceID());
	}

	/**
	 * Only the five fields written by writeToParcel are restored here; everything else in
	 * ParamsObject keeps its default until a subclass reads it.
	 */
	protected AbstractCategory(Parcel in) {
		paramsObject = new ParamsObject();
		paramsObject.setAppName(in.readString());
		paramsObject.setAppIdentifier(in.readString());
		paramsObject.setLocationIdentifier(in.readString());
		paramsObject.setLocationName(in.readString());
		paramsObject.setAppLogoResourceID(in.readInt());
	}
}
