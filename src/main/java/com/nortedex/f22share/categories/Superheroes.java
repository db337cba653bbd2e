/*
 * Builds a shareable workout image on one of six fixed superhero backgrounds, with up to three
 * title/value rows chosen from the workout numbers in paramsObject. init builds the background
 * elements and the stats layouts the numbers allow, and it runs both on normal construction and on
 * parcel restore. setCanvas creates the SuperImageGenerator that generateImage, setElement and
 * setStats then render through, so it has to be called before them. The selected element ID and
 * stats ID are shared state: the generator reads both on every render, and the setters change them
 * and render again.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

public class Superheroes extends AbstractCategory implements IElement, IStatsable {

	/**
	 * Rebuilds instances through the private Parcel constructor, which reads fields back in the
	 * order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<Superheroes> CREATOR = new Parcelable.Creator<Superheroes>() {

		public Superheroes createFromParcel(Parcel in){
			return new Superheroes(in);
		}

		public Superheroes[] newArray(int size) {
			return new Superheroes[size];
		}
	};

	/**
	 * Stats layout IDs this workout supports, in priority order: 1 distance, 2 weight, 3 reps, 4
	 * distance with calories and time, 5 weight with reps and time.
	 */
	private int[] mStatsOptions;
	private int selectedStats;
	private Element[] mElements;
	/**
	 * Matched against Element.getElementID, not against an array index.
	 */
	private int selectedElementID;

	public Superheroes(ParamsObject params) {
		super(params);
		init();
	}

	/**
	 * Rebuilds elements and stats options from paramsObject and resets both selections to their
	 * first entries.
	 */
	private void init() {
		mElements = new Element[6];

		Element element1 = new Element();
		element1.setElementID(1);
		element1.setPathToThumbnail("superhero_thumb_bg1");

		Element element2 = new Element();
		element2.setElementID(2);
		element2.setPathToThumbnail("superhero_thumb_bg2");

		Element element3 = new Element();
		element3.setElementID(3);
		element3.setPathToThumbnail("superhero_thumb_bg3");

		Element element4 = new Element();
		element4.setElementID(4);
		element4.setPathToThumbnail("superhero_thumb_bg4");

		Element element5 = new Element();
		element5.setElementID(5);
		element5.setPathToThumbnail("superhero_thumb_bg5");

		Element element6 = new Element();
		element6.setElementID(6);
		element6.setPathToThumbnail("superhero_thumb_bg6");

		// The first background is the default selection.
		selectedElementID = element1.getElementID();

		mElements[0] = element1;
		mElements[1] = element2;
		mElements[2] = element3;
		mElements[3] = element4;
		mElements[4] = element5;
		mElements[5] = element6;

		// Options are added in priority order, and the first one becomes the default. Example:
		// distance 5.0, duration > 0, calories 120, weight 0 and reps 0 give [4, 1], so layout 4
		// is selected.
		ArrayList<Integer> options = new ArrayList<Integer>();

		// The distance test uses 0.1 instead of > 0, so very short distances are treated as no
		// distance.
		if (paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0){
			options.add(4);
		}

		if (paramsObject.getDistanceInLongUnits() >= 0.1){
			options.add(1);
		}

		if (paramsObject.getWeight() >= 0.1 && paramsObject.getReps() > 0 && paramsObject.getDurationInMillis() > 0){
			options.add(5);
		}

		if (paramsObject.getWeight() >= 0.1){
			options.add(2);
		}

		if (paramsObject.getReps() > 0){
			options.add(3);
		}

		// If no option qualifies, the array is empty and selectedStats keeps its default of 0,
		// which matches no branch in generateImage, so only the background is drawn.
		mStatsOptions = new int[options.size()];
		for (int i=0; i<options.size(); i++){
			mStatsOptions[i] = options.get(i);
		}

		if (mStatsOptions.length > 0){
			selectedStats = mStatsOptions[0];
		}
	}

	/**
	 * Renders the superheroes layout; it reads the outer class's selection fields on every call.
	 */
	private class SuperImageGenerator extends ImageGenerator{

		private TextView topTitle;
		private TextView topValue;
		private TextView middleTitle;
		private TextView middleValue;
		private TextView bottomTitle;
		private TextView bottomValue;

		/**
		 * The six text rows are looked up once in mainImage and reused for every render.
		 */
		SuperImageGenerator(Context context) {
			super(context, R.layout.superheroes_layout, paramsObject.getAppName(),
					paramsObject.getAppLogoResourceID());
			topTitle = (TextView) mainImage.findViewById(R.id.superheroes_top_title);
			topValue = (TextView) mainImage.findViewById(R.id.superheroes_top_value);
			middleTitle = (TextView) mainImage.findViewById(R.id.superheroes_middle_title);
			middleValue = (TextView) mainImage.findViewById(R.id.superheroes_middle_value);
			bottomTitle = (TextView) mainImage.findViewById(R.id.superheroes_bottom_title);
			bottomValue = (TextView) mainImage.findViewById(R.id.superheroes_bottom_value);
		}

		@Override
		protected Bitmap generateImage() {

			Element element = getSelectedElement();

			setImageBackground(element.getPathToThumbnail());

			// Every row is cleared first because the generator is reused, and switching from a
			// three-row layout to a one-row layout would otherwise leave old text behind.
			topTitle.setText("");
			topValue.setText("");
			middleTitle.setText("");
			middleValue.setText("");
			bottomTitle.setText("");
			bottomValue.setText("");

			// Layouts 1, 2 and 3 fill only the top row, while layouts 4 and 5 fill all three rows.
			if (selectedStats == 1){
				topTitle.setText(R.string.category_i_ran);
				String topValueTxt = getTextForDistance();
				topValue.setText(topValueTxt);
			} else if (selectedStats == 4){
				topTitle.setText(R.string.category_i_ran);
				String topValueTxt = getTextForDistance();
				topValue.setText(topValueTxt);

				middleTitle.setText(R.string.category_burned);
				String midValueTxt = getTextForCalories();
				middleValue.setText(midValueTxt);

				bottomTitle.setText(R.string.category_time);
				String bottomValueTxt = getTextForDuration();
				bottomValue.setText(bottomValueTxt);
			} else if (selectedStats == 3){
				topTitle.setText(R.string.category_reps);
				String topValueTxt = Utils.getRepsAsString(paramsObject.getReps());
				topValue.setText(topValueTxt);
			} else if (selectedStats == 2){
				topTitle.setText(R.string.category_i_lifted);
				String topValueTxt = getTextForWeight();
				topValue.setText(topValueTxt);
			} else if (selectedStats == 5){
				topTitle.setText(R.string.category_i_lifted);
				String topValueTxt = getTextForWeight();
				topValue.setText(topValueTxt);

				middleTitle.setText(R.string.category_reps);
				String midValueTxt = Utils.getRepsAsString(paramsObject.getReps());
				middleValue.setText(midValueTxt);

				bottomTitle.setText(R.string.category_time);
				String bottomValueTxt = getTextForDuration();
				bottomValue.setText(bottomValueTxt);
			}

			// The base generator turns the filled layout into the returned bitmap.
			return super.generateImage();
		}

		/**
		 * Appends a localized km or mi label to the formatted distance, following the metric flag.
		 */
		String getTextForDistance(){

			int unitTxtID;
			if (paramsObject.isMeasurementUnitMetric()){
				unitTxtID = R.string.category_km;
			} else {
				unitTxtID = R.string.category_mi;
			}

			return Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " +
					mainImage.getContext().getString(unitTxtID);
		}

		String getTextForDuration(){
			return Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());
		}

		/**
		 * The metric flag is passed both to the formatter and to the choice of the kg or lbs
		 * label, so the number and its label agree.
		 */
		String getTextForWeight(){
			int unitTxtID;
			if (paramsObject.isMeasurementUnitMetric()){
				unitTxtID = R.string.category_kg;
			} else {
				unitTxtID = R.string.category_lbs;
			}

			String weight = Utils.getWeightAsString(paramsObject.getWeight(), paramsObject.isMeasurementUnitMetric());
			return weight + " " + getString(unitTxtID);
		}

		String getTextForCalories(){
			String unit = getString(R.string.category_cal);
			return Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + unit;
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
		return context.getString(R.string.category_name_superheroes);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		// Replaces any earlier generator and renders the first image.
		mImageGenerator = new SuperImageGenerator(context);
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

	/**
	 * Any ID is accepted here, and unknown IDs fall back to the first background when the image is
	 * rendered.
	 */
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
	 * Returns the first element when no ID matches, so rendering always has a background.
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
	public int[] getStatsOptions() {
		// Returns a copy so callers cannot change the internal options.
		int[] copyOfStatsOptions = new int[mStatsOptions.length];
		System.arraycopy(mStatsOptions, 0, copyOfStatsOptions, 0,
				mStatsOptions.length);
		return copyOfStatsOptions;
	}

	@Override
	public Bitmap setStats(int statsID) {
		// Only IDs from mStatsOptions are accepted. Any other ID returns null and leaves the
		// selection unchanged.
		for (int currStats : mStatsOptions){
			if (currStats == statsID){
				selectedStats = statsID;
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The superclass data is written first and these six values follow it; the Parcel
		// constructor must read them in exactly this order and with these types.
		super.writeToParcel(out, arg1);
		out.writeDouble(paramsObject.getWeight());
		out.writeInt(paramsObject.getReps());
		out.writeLong(paramsObject.getDurationInMillis());
		out.writeDouble(paramsObject.getDistanceInLongUnits());
		out.writeInt(paramsObject.getCalories());
		// The boolean is written as an int, 1 or 0, and decoded by comparing with 1.
		out.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
	}

	private Superheroes(Parcel in) {
		super(in);
		paramsObject.setWeight(in.readDouble());
		paramsObject.setReps(in.readInt());
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setDistanceInLongUnits(in.readDouble());
		paramsObject.setCalories(in.readInt());
		paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
		// The selected element and stats are not parcelled, so a restored instance starts again on
		// the defaults init picks.
		init();
	}

}
