/*
 * Renders a shareable image that shows one of six bundled background pictures with optional
 * workout stats over it. init builds the fixed element list and works out which stats modes the
 * ParamsObject values allow. setCanvas must run first because it creates the inner generator;
 * setElement, setStats and generateImage then re-render through that generator. The generator
 * reads the outer selection fields on every render, so a changed selection shows on the next
 * render. Parceling writes the base fields and then the workout values, and the parcel constructor
 * reads them in the same order before running init again.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

public class InspirationCategory extends AbstractCategory implements IStatsable, IElement{

	/**
	 * Not parceled: init resets it to element 1, so a restored instance shows the first
	 * background.
	 */
	private int selectedElementID;
	private Element[] mElements;
	/**
	 * Holds a STATS_MODE constant; setStats only ever assigns values found in mStatsOptions.
	 */
	private int selectedStats;
	/**
	 * Ordered from richest to simplest mode and always ending with STATS_MODE_NONE, so it is never
	 * empty.
	 */
	private int[] mStatsOptions;

	public InspirationCategory(ParamsObject paramsObject) {
		super(paramsObject);
		init();
	}

	/**
	 * Relies on paramsObject already being set, which both constructors do through super before
	 * calling it.
	 */
	private void init() {
		mElements = new Element[6];
		Element e1 = new Element();
		e1.setElementID(1);
		e1.setPathToThumbnail("inspiration_thumb_bg1");

		Element e2 = new Element();
		e2.setElementID(2);
		e2.setPathToThumbnail("inspiration_thumb_bg2");

		Element e3 = new Element();
		e3.setElementID(3);
		e3.setPathToThumbnail("inspiration_thumb_bg3");

		Element e4 = new Element();
		e4.setElementID(4);
		e4.setPathToThumbnail("inspiration_thumb_bg4");

		Element e5 = new Element();
		e5.setElementID(5);
		e5.setPathToThumbnail("inspiration_thumb_bg5");

		Element e6 = new Element();
		e6.setElementID(6);
		e6.setPathToThumbnail("inspiration_thumb_bg6");
		selectedElementID = e1.getElementID();

		mElements[0] = e1;
		mElements[1] = e2;
		mElements[2] = e3;
		mElements[3] = e4;
		mElements[4] = e5;
		mElements[5] = e6;

		// Setting up stats options
		ArrayList<Integer> arr = new ArrayList<>();
		// Example: distance 5.0, duration 1800000 ms, calories 300, reps 0 gives
		// [DISTANCE_DURATION_CALORIES, DISTANCE, NONE], so the default is the three-value mode;
		// distance 0.05 adds no distance mode.
		if (paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0) {
			arr.add(STATS_MODE_DISTANCE_DURATION_CALORIES);
		}
		if (paramsObject.getDistanceInLongUnits() >= 0.1) {
			arr.add(STATS_MODE_DISTANCE);
		}
		if (paramsObject.getWeight() >= 0.1 && paramsObject.getReps() > 0 && paramsObject.getDurationInMillis() > 0) {
			arr.add(STATS_MODE_WEIGHT_REPS_DURATION);
		}
		if (paramsObject.getReps() > 0) {
			arr.add(STATS_MODE_REPS);
		}
		// Appended unconditionally, so index 0 below is always valid.
		arr.add(STATS_MODE_NONE);
		mStatsOptions = new int[arr.size()];
		for (int i = 0; i < arr.size(); i++) {
			mStatsOptions[i] = arr.get(i);
		}
		// The first and richest available mode becomes the default.
		selectedStats = mStatsOptions[0];
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public Bitmap generateImage() {
		// Throws if setCanvas has not yet created mImageGenerator.
		return mImageGenerator.generateImage();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_inspiration);
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.bottom_bar_background);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		// A new generator is inflated on each call, and it renders using the current element and
		// stats selection.
		mImageGenerator = new InspirationImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	public static final Creator<InspirationCategory> CREATOR = new Creator<InspirationCategory>() {
		public InspirationCategory createFromParcel(Parcel in) {
			return new InspirationCategory(in);
		}

		public InspirationCategory[] newArray(int size) {
			return new InspirationCategory[size];
		}
	};

	/**
	 * Non-static, so each render reads selectedStats, selectedElementID and paramsObject from the
	 * enclosing category.
	 */
	private class InspirationImageGenerator extends ImageGenerator {

		private TextView centerText;
		private TextView rightText;
		private TextView leftText;
		InspirationImageGenerator(Context context) {
			super(context, R.layout.inspiration_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
			centerText = (TextView) mainImage.findViewById(R.id.inspiration_center_text);
			rightText = (TextView) mainImage.findViewById(R.id.inspiration_right_text);
			leftText = (TextView) mainImage.findViewById(R.id.inspiration_left_text);
		}

		@Override
		protected Bitmap generateImage() {
			Element e = getSelectedElement();
			// The parent strips "thumb_" and appends ".jpg", so "inspiration_thumb_bg3" loads the
			// asset "inspiration_bg3.jpg".
			setImageBackground(e.getPathToThumbnail());
			// All three fields are cleared first so that text from a previous mode does not
			// remain; NONE leaves them empty.
			centerText.setText("");
			rightText.setText("");
			leftText.setText("");
			if (selectedStats == STATS_MODE_DISTANCE) {
				centerText.setText(getTextForDistance());
			}else if (selectedStats == STATS_MODE_DISTANCE_DURATION_CALORIES) {
				leftText.setText(getTextForDistance());
				centerText.setText(getTextForDuration());
				rightText.setText(getTextForCalories());
			}else if (selectedStats == STATS_MODE_WEIGHT_REPS_DURATION) {
				leftText.setText(getTextForWeight());
				centerText.setText(getTextForReps());
				rightText.setText(getTextForDuration());
			}else if (selectedStats == STATS_MODE_REPS) {
				centerText.setText(getTextForReps());
			}
			return super.generateImage();
		}

		/**
		 * The unit is appended after a space, and the span shrinks only the last units.length
		 * characters to 66 percent, so the number stays full size.
		 */
		SpannableString getTextForDistance() {
			String units = getString(paramsObject.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi);
			String string = Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + units;
			SpannableString ss1 = new SpannableString(string);
			ss1.setSpan(new RelativeSizeSpan(0.66f), string.length() - units.length(), string.length(), 0);
			return ss1;
		}

		SpannableString getTextForDuration() {
			String string = Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());
			// The second space-separated token is taken as the unit word, and its length, counted
			// from the end of the string, sets the span.
			String units = string.split(" ")[1];
			SpannableString ss1 = new SpannableString(string);
			ss1.setSpan(new RelativeSizeSpan(0.66f), string.length() - units.length(), string.length(), 0);
			return ss1;
		}

		SpannableString getTextForCalories() {
			String units = getString(R.string.category_cal);
			String string = Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + units;
			SpannableString ss1 = new SpannableString(string);
			ss1.setSpan(new RelativeSizeSpan(0.66f), string.length() - units.length(), string.length(), 0);
			return ss1;
		}

		SpannableString getTextForWeight() {
			String units = getString(paramsObject.isMeasurementUnitMetric() ? R.string.category_kg : R.string.category_lbs);
			String number = Utils.getWeightAsString(paramsObject.getWeight(), paramsObject.isMeasurementUnitMetric());
			String string = number + " " + units;
			SpannableString ss1 = new SpannableString(string);
			ss1.setSpan(new RelativeSizeSpan(0.66f), string.length() - units.length(), string.length(), 0);
			return ss1;
		}

		SpannableString getTextForReps() {
			String units = getString(R.string.category_reps);
			String string = paramsObject.getReps() + " " + units;
			SpannableString ss1 = new SpannableString(string);
			ss1.setSpan(new RelativeSizeSpan(0.66f), string.length() - units.length(), string.length(), 0);
			return ss1;
		}
	}

	@Override
	public void getElementsAsync(OnElementsReadyListener listener) {
		// A shallow copy: the caller cannot replace array slots, but the Element objects are
		// shared.
		Element[] copy = new Element[mElements.length];
		System.arraycopy(mElements, 0, copy, 0, mElements.length);
		listener.onElementsReady(copy);
	}

	@Override
	public Bitmap setElement(int elementID) {
		// The ID is not validated; an unknown ID falls back to the first element in
		// getSelectedElement. Needs setCanvas to have run.
		selectedElementID = elementID;
		return mImageGenerator.generateImage();
	}

	@Override
	public int getSelectedElementID() {
		return selectedElementID;
	}

	/**
	 * Linear search by ID, falling back to the first element when nothing matches.
	 */
	private Element getSelectedElement() {
		for (Element e : mElements) {
			if (e.getElementID() == selectedElementID) {
				return e;
			}
		}
		return mElements[0];
	}

	@Override
	public int[] getStatsOptions() {
		int[] copy = new int[mStatsOptions.length];
		System.arraycopy(mStatsOptions, 0, copy, 0, mStatsOptions.length);
		return copy;
	}

	@Override
	public Bitmap setStats(int stats) {
		// Only accept options that are available for this category
		for (int i : mStatsOptions) {
			if (i == stats) {
				selectedStats = stats;
				return generateImage();
			}
		}
		return null;
	}

	@Override
	public int getSelectedStatsID() {
		return selectedStats;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order here must match the reads in the parcel constructor.
		super.writeToParcel(out, flags);
		out.writeDouble(paramsObject.getWeight());
		out.writeInt(paramsObject.getReps());
		out.writeLong(paramsObject.getDurationInMillis());
		out.writeDouble(paramsObject.getDistanceInLongUnits());
		out.writeInt(paramsObject.getCalories());
		// The boolean is stored as 1 or 0 and read back by comparing with 1.
		out.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the base fields through super, then the workout values in write order; init then
	 * rebuilds the elements and the stats options from the restored values.
	 */
	private InspirationCategory(Parcel in) {
		super(in);
		paramsObject.setWeight(in.readDouble());
		paramsObject.setReps(in.readInt());
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setDistanceInLongUnits(in.readDouble());
		paramsObject.setCalories(in.readInt());
		paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
		init();
	}
}
