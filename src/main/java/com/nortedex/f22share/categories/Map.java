/*
 * Builds a shareable picture of a recorded route drawn on a Google map in one of six visual
 * styles, with an optional strip of workout stats under it. The constructors (public and parcel)
 * set up the style elements and stats options only when the route has points. setCanvas then
 * creates MapImageGenerator, which puts a MapView into the host activity, waits for the map, fits
 * the camera to the route, draws it, snapshots it and caches the PNG per style. generateImage
 * reads that cached PNG for the selected style; when it is missing it starts a capture, returns
 * null and delivers the finished image later through the OnImageReadyListener. selectedElementID
 * and selectedStats are shared by both classes and steer styling, colors and which stats appear.
 */
package com.nortedex.f22share.categories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.TypefaceSpan;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.callbacks.OnImageReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.nortedex.f22share.views.ShareTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Category implementation combining style selection (IElement), stats selection (IStatsable) and
 * delayed image delivery (IDelayable) for the map share image.
 */
public class Map extends AbstractCategory implements IElement, IStatsable, IDelayable {
	/**
	 * Element IDs 1 to 6 name the map styles. The same numbers are reused as stats option IDs: 4
	 * means distance, calories and duration, 1 means distance only, and 0 means no stats.
	 */
	private static final int MAP_ELEMENT_ID_NIGHT_SKIN = 1;
	private static final int MAP_ELEMENT_ID_SILVER_SKIN = 2;
	private static final int MAP_ELEMENT_ID_STANDARD_SKIN = 3;
	private static final int MAP_ELEMENT_ID_RUNNING_GPS_SKIN = 4;
	private static final int MAP_ELEMENT_ID_HYBRID_SKIN = 5;
	private static final int MAP_ELEMENT_ID_AUBERGINE_SKIN = 6;
	/**
	 * Stays null when the route is empty, which is how generateImage and setCanvas know to do
	 * nothing.
	 */
	private Element mElements[]; // list that return to the delegate
	private Context mContext;
	/**
	 * Style whose snapshot is shown; it drives the cache file name, map style, strip color, label
	 * color, font and route colors.
	 */
	private int selectedElementID;
	/**
	 * One of the values in mStatsOptions; generateImage uses it to pick which TextViews get text.
	 */
	private int selectedStats;
	private int[] mStatsOptions;
	private OnImageReadyListener onImageReadyListener;

	/**
	 * paramsObject is expected to be filled by the superclass before shouldAppear reads its route.
	 */
	public Map(ParamsObject paramsObject) {
		super(paramsObject);
		if (shouldAppear()) {
			init();
		}
	}

	/**
	 * Builds the six style elements in ID order, selects style 1 by default and derives the stats
	 * options. For example, duration 1800000 ms, distance 5.0 and calories 300 give [4, 1, 0];
	 * distance 5.0 with 0 calories gives [1, 0]; distance 0.05 gives [0].
	 */
	private void init() {
		mElements = new Element[6];
		Element element1 = new Element();
		element1.setElementID(MAP_ELEMENT_ID_NIGHT_SKIN);
		element1.setPathToThumbnail("map_thumb_bg1");

		Element element2 = new Element();
		element2.setElementID(MAP_ELEMENT_ID_SILVER_SKIN);
		element2.setPathToThumbnail("map_thumb_bg2");

		Element element3 = new Element();
		element3.setElementID(MAP_ELEMENT_ID_STANDARD_SKIN);
		element3.setPathToThumbnail("map_thumb_bg3");

		Element element4 = new Element();
		element4.setElementID(MAP_ELEMENT_ID_RUNNING_GPS_SKIN);
		element4.setPathToThumbnail("map_thumb_bg4");

		Element element5 = new Element();
		element5.setElementID(MAP_ELEMENT_ID_HYBRID_SKIN);
		element5.setPathToThumbnail("map_thumb_bg5");

		Element element6 = new Element();
		element6.setElementID(MAP_ELEMENT_ID_AUBERGINE_SKIN);
		element6.setPathToThumbnail("map_thumb_bg6");

		selectedElementID = element1.getElementID();

		mElements[0] = element1;
		mElements[1] = element2;
		mElements[2] = element3;
		mElements[3] = element4;
		mElements[4] = element5;
		mElements[5] = element6;
		ArrayList<Integer> listToConvertToArray = new ArrayList<>();
		// Full stats need a positive duration, positive calories and a distance of at least 0.1
		// long units; otherwise that option is not offered.
		if ((paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0)) {
			listToConvertToArray.add(MAP_ELEMENT_ID_RUNNING_GPS_SKIN);
		}
		if ((paramsObject.getDistanceInLongUnits() >= 0.1)) {
			listToConvertToArray.add(MAP_ELEMENT_ID_NIGHT_SKIN);
		}
		// 0 is always appended, so mStatsOptions is never empty and the index 0 read below cannot
		// fail.
		listToConvertToArray.add(0);
		mStatsOptions = new int[listToConvertToArray.size()];
		for (int i = 0; i < listToConvertToArray.size(); i++) {
			mStatsOptions[i] = listToConvertToArray.get(i);
		}
		// The richest available option becomes the default because options are added from most to
		// fewest stats.
		selectedStats = mStatsOptions[0];
	}

	public boolean shouldAppear() {
		// A non-empty route is the precondition for everything else: drawRouteOnMap reads the
		// first point without checking.
		return (paramsObject.getRouteArray() != null) && (paramsObject.getRouteArray().size() > 0);
	}

	@Override
	public Bitmap generateImage() {
		// mImageGenerator exists only after setCanvas ran on a category that has a route;
		// otherwise null is returned.
		if (mElements != null) {
			return mImageGenerator.generateImage();
		} else {
			return null;
		}
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_map);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		// Must be an Activity, because the generator's constructor casts it to find the container
		// view.
		mContext = context;
		if (mElements != null) {
			mImageGenerator = new MapImageGenerator();
		}
		return null;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.bottom_bar_map_style);
	}

	@Override
	public void getElementsAsync(OnElementsReadyListener onACallback) {
		// Passes null instead of the elements when there is no network, because the map tiles for
		// the styles cannot be loaded offline.
		if (!Utils.isNetworkAvailable(mContext)) {
			onACallback.onElementsReady(null);
		} else {
			onACallback.onElementsReady(mElements);
		}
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
	 * The argument is an element ID, not an array index; it selects the cache file, e.g. ID 3
	 * reads "map_category_map_no_3.png".
	 */
	private Bitmap getBitmap(int index) {
		String cachedMapImageName = getCachedMapImageName(index);
		return ImageUtils.getCachedBitmapWithName(mContext, cachedMapImageName);
	}

	@Override
	public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
		this.onImageReadyListener = onImageReadyListener;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(paramsObject.getDurationInMillis());
		out.writeDouble(paramsObject.getDistanceInLongUnits());
		out.writeInt(paramsObject.getCalories());
		// The route is written as a typed list, so LocationPoint.CREATOR is needed to read it
		// back.
		out.writeTypedList(paramsObject.getRouteArray());
		out.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them: duration, distance,
	 * calories, route, then metric flag. init() runs only when a route is present, as in the
	 * public constructor.
	 */
	private Map(Parcel in) {
		super(in);
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setDistanceInLongUnits(in.readDouble());
		paramsObject.setCalories(in.readInt());
		ArrayList<LocationPoint> locationArray = new ArrayList<>();
		in.readTypedList(locationArray, LocationPoint.CREATOR);
		paramsObject.setRouteArray(locationArray);
		paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1 ? true : false); // There is no readBoolean so read a int to check it
		if (shouldAppear()) {
			init();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds the category through the private Parcel constructor, which reruns init so elements
	 * and stats options are derived again, not stored.
	 */
	public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
		public Map createFromParcel(Parcel in) {
			return new Map(in);
		}

		public Map[] newArray(int size) {
			return new Map[size];
		}
	};

	@Override
	public int[] getStatsOptions() {
		return mStatsOptions;
	}

	@Override
	public Bitmap setStats(int statsOption) {
		selectedStats = statsOption;
		return mImageGenerator.generateImage();
	}

	@Override
	public int getSelectedStatsID() {
		return selectedStats;
	}

	/**
	 * One file per style ID, shared by the cache reader, the cache writer and the cache clearing
	 * in the generator's constructor.
	 */
	private String getCachedMapImageName(int index) {
		return "map_category_map_no_" + index + ".png";
	}

	/**
	 * Owns the off-screen layout and the live GoogleMap; turns map snapshots into the final image
	 * with the stats strip.
	 */
	private class MapImageGenerator extends ImageGenerator {
		/**
		 * Null until onMapReady runs; createAndSaveImage does nothing while it is null.
		 */
		private GoogleMap googleMap;
		private View bottomStrip;
		private View divider;
		TextView leftDistance;
		TextView middleBurned;
		TextView rightDuration;
		private ImageView mapImageSurface ;

		/**
		 * Order matters: old snapshots are deleted first so a previous route's images cannot be
		 * shown, then the layout is attached to the activity so the MapView can render, sized,
		 * started and asked for its map.
		 */
		MapImageGenerator() {
			super(mContext, R.layout.map_layout,  paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
			// remove all  cache from of images
			for (Element currentElement : mElements) {
				File cacheDirectory = Utils.getCacheShareImageDir(mContext);
				File path = new File(cacheDirectory, getCachedMapImageName(currentElement.getElementID()));
				if (path.exists() && path.isFile()) {
					path.delete();
				}
			}
			mapImageSurface = (ImageView) mainImage.findViewById(R.id.map_category_view_map_image_surface);
			bottomStrip = mainImage.findViewById(R.id.map_category_bottom_container);
			// The layout is added to the activity's fake_fragment_container so the MapView is in a
			// window and can draw tiles even though it only feeds a snapshot.
			FrameLayout layout = (FrameLayout) ((Activity)mContext).findViewById(R.id.fake_fragment_container);
			layout.addView(mainImage);
			MapView mapView = (MapView) mainImage.findViewById(R.id.map_category_view_map);
			// Width is at least 1080 px and height keeps a 1080:763 ratio; for a 1440 px wide
			// screen the ratio is 1.333 and the height is 1017 px.
			int mapSize = getMapViewSize();
			float ratio = (float) mapSize / 1080f;
			mapView.getLayoutParams().width = mapSize;
			mapView.getLayoutParams().height = (int) (763f * ratio);
			// MapView needs its lifecycle forwarded before it draws; null means there is no saved
			// state to restore.
			mapView.onCreate(null);
			mapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					googleMap = map;
					googleMap.setIndoorEnabled(false);
					googleMap.setBuildingsEnabled(false);
					// The first capture starts here, since earlier generateImage calls return
					// before capturing while the map is not ready.
					animateMapToSnapshotPosition();
				}
			});
			// Without onResume the MapView does not render, so no map-loaded callback or snapshot
			// would follow.
			mapView.onResume();
			leftDistance = (TextView) mainImage.findViewById(R.id.map_category_left_text);
			middleBurned = (TextView) mainImage.findViewById(R.id.map_category_middle_text);
			rightDuration = (TextView) mainImage.findViewById(R.id.map_category_right_text);
			divider = mainImage.findViewById(R.id.map_category_bottom_divider);
			mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					// Clears the image cache library when the map view leaves its window.
					Utils.resetImagesCacheLibrary(view.getContext());
				}
			});
		}

		@Override
		protected Bitmap generateImage() {
			Bitmap bmp = getBitmap(selectedElementID);
			if (bmp == null) {
				createAndSaveImage(selectedElementID);
				return null;
			}
			mapImageSurface.setImageBitmap(bmp);
			bottomStrip.setBackgroundColor(ContextCompat.getColor(mContext, getBottomContainerBackgroundID()));
			leftDistance.setText("");
			middleBurned.setText("");
			rightDuration.setText("");
			// Stats option 4 fills all three cells and 1 fills only distance; any other value,
			// including 0, hides the divider and leaves every cell empty.
			if (selectedStats == MAP_ELEMENT_ID_RUNNING_GPS_SKIN) {
				divider.setVisibility(View.VISIBLE);
				leftDistance.setText(getTextForDistance());
				middleBurned.setText(getTextForCalories());
				rightDuration.setText(getTextForDuration());
			} else if (selectedStats == MAP_ELEMENT_ID_NIGHT_SKIN) {
				divider.setVisibility(View.VISIBLE);
				leftDistance.setText(getTextForDistance());
			} else {
				divider.setVisibility(View.GONE);
			}
			// The base generator renders the prepared layout into the returned bitmap.
			return super.generateImage();
		}

		/**
		 * Computes the route's bounding box by tracking the min and max of latitude and longitude
		 * over every point, then fits the camera to it.
		 */
		private void animateMapToSnapshotPosition() {
			ArrayList<LocationPoint> routeArray = paramsObject.getRouteArray();
			Double maxLat = null, minLat = null, maxLon = null, minLon = null;
			for (int i = 0; i < routeArray.size(); i++) {
				LocationPoint locationPoint = routeArray.get(i);
				LatLng position = new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude());
				maxLat = (maxLat != null) ? Math.max(position.latitude, maxLat) : position.latitude;
				minLat = (minLat != null) ? Math.min(position.latitude, minLat) : position.latitude;
				maxLon = (maxLon != null) ? Math.max(position.longitude, maxLon) : position.longitude;
				minLon = (minLon != null) ? Math.min(position.longitude, minLon) : position.longitude;
			}
			// maxLat stays null only for an empty route, in which case no capture or camera move
			// happens.
			if (maxLat != null) {
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				boundsBuilder.include(new LatLng(maxLat, maxLon));
				boundsBuilder.include(new LatLng(minLat, minLon));
				int mapSize = getMapViewSize();
				float ratio = (float) mapSize / 1080f;
				// Uses the same size as the MapView, with padding of 100 px scaled by the ratio,
				// e.g. 100 px at width 1080 or 133 px at width 1440, so the route is not drawn on
				// the edges.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapSize, (int) (763f * ratio), (int) (100f * ratio));
				// The capture is set up before the camera moves; the snapshot is taken only in the
				// map-loaded callback registered there.
				createAndSaveImage(selectedElementID);
				googleMap.animateCamera(cameraUpdate);
			}
		}

		private int getMapViewSize() {
			// Uses the first value from Utils.getRealScreenSize, raised to at least 1080 so the
			// snapshot is never smaller than 1080 px wide.
			int screenSize = Utils.getRealScreenSize(mContext)[0];
			return Math.max(1080, screenSize);
		}

		private void addStartMarker(LatLng position) {
			// The icon is anchored at its center so it sits exactly on the route's first point.
			googleMap.addMarker(new MarkerOptions()
					.position(position)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_start_run))
					.anchor(.5f, .5f));
		}

		private void addEndMarker(LatLng position) {
			// Same centered anchoring as the start marker, placed on the last point.
			googleMap.addMarker(new MarkerOptions()
					.position(position)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_end_run))
					.anchor(.5f, .5f));
		}

		/**
		 * Does nothing until the map is ready. Otherwise it redraws the route, registers a
		 * map-loaded callback that snapshots the map, writes the PNG for elementID to the cache
		 * and hands a freshly generated image to the listener, and then applies the map type and
		 * style for elementID.
		 */
		private void createAndSaveImage(final int elementID) {
			if (googleMap == null) {
				return;
			}
			drawRouteOnMap();
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
						@Override
						public void onSnapshotReady(Bitmap image) {
							String fileName = getCachedMapImageName(elementID);
							ImageUtils.writeImageToCache(mContext, image, fileName);
							// The bitmap is recycled right after writing, so the image delivered
							// next is read back from the cache file rather than reusing this one.
							image.recycle();

							if (onImageReadyListener != null) {
								// generateImage now finds the cached file for the selected style
								// and returns the composed image.
								onImageReadyListener.onImageReady(generateImage());
							}
						}
					});
				}
			});
			// Each style uses the normal map type with its own raw JSON style, except the hybrid
			// style, which switches the map type instead. An unknown ID leaves the map as it was.
			if (elementID == MAP_ELEMENT_ID_NIGHT_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_night_skin));
			} else if (elementID == MAP_ELEMENT_ID_SILVER_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_silver_skin));
			} else if (elementID == MAP_ELEMENT_ID_STANDARD_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_standard_skin));
			} else if (elementID == MAP_ELEMENT_ID_RUNNING_GPS_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_running_gps));
			} else if (elementID == MAP_ELEMENT_ID_HYBRID_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			} else if (elementID == MAP_ELEMENT_ID_AUBERGINE_SKIN) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_aubergine_skin));
			}
		}

		/**
		 * Clearing first removes polylines and markers from an earlier capture so styles do not
		 * stack. The route is split into polylines wherever the point type changes, each colored
		 * by getColorForPointType. For types [1,1,4,4] the first line covers points 0 to 2 in type
		 * 1's color, and the second covers points 2 to 3 in type 4's color.
		 */
		private void drawRouteOnMap() {
			googleMap.clear();
			PolylineOptions polylineOptions;
			int currentPointType;
			ArrayList<LocationPoint> routeArray = paramsObject.getRouteArray();
			List<LatLng> points = new ArrayList<>();
			currentPointType = routeArray.get(0).getPointType();
			for (int i = 0; i < routeArray.size(); i++) {
				LocationPoint routePoint = routeArray.get(i);
				LatLng position = new LatLng(routePoint.getLatitude(), routePoint.getLongitude());
				points.add(position);
				// The last point always closes the open segment, so a one-point route still
				// produces a single polyline.
				if (routePoint.getPointType() != currentPointType || (i == routeArray.size() - 1)) {
					polylineOptions = new PolylineOptions();
					polylineOptions.addAll(points);
					polylineOptions.width(20);
					polylineOptions.color(getColorForPointType(currentPointType));
					googleMap.addPolyline(polylineOptions);
					points.clear();
					currentPointType = routePoint.getPointType();
					// We need to start the new line from the last point
					points.add(position);
				}
			}
			LatLng start, end;
			// Start and end markers are added after the polylines so they are drawn over the line.
			start = new LatLng(routeArray.get(0).getLatitude(), routeArray.get(0).getLongitude());
			end = new LatLng(routeArray.get(routeArray.size() - 1).getLatitude(), routeArray.get(routeArray.size() - 1).getLongitude());
			addStartMarker(start);
			addEndMarker(end);
		}

		/**
		 * Produces a two-line label, with the title line plus its newline in the style's accent
		 * color and the distance value and unit in white at 1.2 times the size. The font spans the
		 * whole string.
		 */
		SpannableString getTextForDistance() {
			String firstStringNormalFont = getString(R.string.category_distance) + "\n";
			// The unit follows the metric flag carried in paramsObject and restored from the
			// parcel.
			String metric = getString(paramsObject.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi);
			String wholeString = firstStringNormalFont + Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + metric;
			SpannableString spanStr = new SpannableString(wholeString);

			RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
			ForegroundColorSpan whiteForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white));
			ForegroundColorSpan greenForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID()));
			TypefaceSpan tfs = new TypefaceSpan(ShareTextView.getFont(mContext, getTextFontName()) );
			// Span boundaries use the title length including the newline, so the value styling
			// starts exactly on the second line.
			spanStr.setSpan(relativeSizeSpan, firstStringNormalFont.length(), wholeString.length(), 0);
			spanStr.setSpan(whiteForegroundColorSpan, firstStringNormalFont.length(), wholeString.length(), 0);
			spanStr.setSpan(greenForegroundColorSpan, 0, firstStringNormalFont.length(), 0);
			spanStr.setSpan(tfs, 0, wholeString.length(), 0);

			return spanStr;
		}

		/**
		 * Same two-line layout as the distance text, with the formatted duration as the value and
		 * no unit suffix.
		 */
		SpannableString getTextForDuration() {
			String firstStringNormalFont = getString(R.string.category_duration) + "\n";
			String wholeString = firstStringNormalFont + Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());
			SpannableString spanStr = new SpannableString(wholeString);

			RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
			ForegroundColorSpan whiteForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white));
			ForegroundColorSpan lavenderForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID()));
			TypefaceSpan tfs = new TypefaceSpan(ShareTextView.getFont(mContext, getTextFontName()) );
			spanStr.setSpan(relativeSizeSpan, firstStringNormalFont.length(), wholeString.length(), 0);
			spanStr.setSpan(whiteForegroundColorSpan, firstStringNormalFont.length(), wholeString.length(), 0);
			spanStr.setSpan(lavenderForegroundColorSpan, 0, firstStringNormalFont.length(), 0);
			spanStr.setSpan(tfs, 0, wholeString.length(), 0);
			return spanStr;
		}

		/**
		 * Same two-line layout, with the calories value followed by its suffix.
		 */
		SpannableString getTextForCalories() {
			
			String suffix = getString(R.string.category_cal);
			String burnedString = getString(R.string.category_burned) + "\n";
			String wholeString = burnedString + Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + suffix;
			SpannableString spanStr = new SpannableString(wholeString);

			RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
			ForegroundColorSpan whiteForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white));
			ForegroundColorSpan lavenderForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), getUpperTextColorID()));
			TypefaceSpan tfs = new TypefaceSpan(ShareTextView.getFont(mContext, getTextFontName()) );
			spanStr.setSpan(relativeSizeSpan, burnedString.length(), wholeString.length(), 0);
			spanStr.setSpan(whiteForegroundColorSpan, burnedString.length(), wholeString.length(), 0);
			spanStr.setSpan(lavenderForegroundColorSpan, 0, burnedString.length(), 0);
			spanStr.setSpan(tfs, 0, wholeString.length(), 0);

			return spanStr;
		}

		@ColorRes
		int getBottomContainerBackgroundID() {
			int backgroundContainerColorID;
			switch (selectedElementID) {
				case MAP_ELEMENT_ID_NIGHT_SKIN:
				case MAP_ELEMENT_ID_SILVER_SKIN:
					backgroundContainerColorID = R.color.deep_sea;
					break;
				case MAP_ELEMENT_ID_AUBERGINE_SKIN:
					backgroundContainerColorID = R.color.midnight;
					break;
				case MAP_ELEMENT_ID_STANDARD_SKIN:
					backgroundContainerColorID = R.color.navy;
					break;
				case MAP_ELEMENT_ID_HYBRID_SKIN:
					backgroundContainerColorID = R.color.mentos;
					break;
				case MAP_ELEMENT_ID_RUNNING_GPS_SKIN:
					backgroundContainerColorID = R.color.black;
					break;
				default:
					backgroundContainerColorID = R.color.deep_sea;
					break;
			}
			return backgroundContainerColorID;
		}
		@ColorRes 
		int getUpperTextColorID() {
			int upperTextColorID;
			switch (selectedElementID) {
				case MAP_ELEMENT_ID_NIGHT_SKIN:
				case MAP_ELEMENT_ID_SILVER_SKIN:
				case MAP_ELEMENT_ID_AUBERGINE_SKIN:	
				case MAP_ELEMENT_ID_RUNNING_GPS_SKIN:
					upperTextColorID = R.color.green;
					break;
				case MAP_ELEMENT_ID_STANDARD_SKIN:
					upperTextColorID = R.color.avocado;
					break;
				case MAP_ELEMENT_ID_HYBRID_SKIN:
					upperTextColorID = R.color.white;
					break;
				default:
					upperTextColorID = R.color.green;
					break;
			}
			return upperTextColorID;
		}
		/**
		 * Antonio-Regular for silver, aubergine, hybrid and running styles; Assistant-Regular for
		 * standard, night and any other ID.
		 */
		String getTextFontName() {
			String fontName = "Assistant-Regular";
			switch (selectedElementID) {
				case MAP_ELEMENT_ID_SILVER_SKIN:
				case MAP_ELEMENT_ID_AUBERGINE_SKIN:
				case MAP_ELEMENT_ID_HYBRID_SKIN:
				case MAP_ELEMENT_ID_RUNNING_GPS_SKIN:
					fontName = "Antonio-Regular";
					break;
				case MAP_ELEMENT_ID_STANDARD_SKIN:
				case MAP_ELEMENT_ID_NIGHT_SKIN:
					fontName = "Assistant-Regular";
					break;
				default:
					fontName = "Assistant-Regular";
					break;
			}
			return fontName;
		}
	}
	@ColorInt 
	private int getColorForPointType(int pointType) {
		switch (selectedElementID) {
			case MAP_ELEMENT_ID_AUBERGINE_SKIN:
			case MAP_ELEMENT_ID_RUNNING_GPS_SKIN:
				switch (pointType) {
					case 1:
						return ContextCompat.getColor(mContext, R.color.army);
					case 4:
						return ContextCompat.getColor(mContext, R.color.firebrick);
					case 5:
						return ContextCompat.getColor(mContext, R.color.green);
					case 6:
						return ContextCompat.getColor(mContext, R.color.forest_green);
					case 7:
						return ContextCompat.getColor(mContext, R.color.sunshine);
					case 8:
						return ContextCompat.getColor(mContext, R.color.coral);
				}
				break;
			case MAP_ELEMENT_ID_STANDARD_SKIN:
				switch (pointType) {
					case 1:
						return ContextCompat.getColor(mContext, R.color.deep_purple);
					case 4:
						return ContextCompat.getColor(mContext, R.color.firebrick);
					case 5:
						return ContextCompat.getColor(mContext, R.color.avocado);
					case 6:
						return ContextCompat.getColor(mContext, R.color.forest_green);
					case 7:
						return ContextCompat.getColor(mContext, R.color.gold);
					case 8:
						return ContextCompat.getColor(mContext, R.color.deep_sky);
				}
				break;
			case MAP_ELEMENT_ID_SILVER_SKIN:
			case MAP_ELEMENT_ID_NIGHT_SKIN:
				switch (pointType) { // Recolor points on map
					case 1:
						return ContextCompat.getColor(mContext, R.color.deep_purple);
					case 4:
						return ContextCompat.getColor(mContext, R.color.firebrick);
					case 5:
						return ContextCompat.getColor(mContext, R.color.green);
					case 6:
						return ContextCompat.getColor(mContext, R.color.forest_green);
					case 7:
						return ContextCompat.getColor(mContext, R.color.sunshine);
					case 8:
						return ContextCompat.getColor(mContext, R.color.coral);
				}
				break;
			case MAP_ELEMENT_ID_HYBRID_SKIN:
				switch (pointType) { // Recolor points on map
					case 1:
						return ContextCompat.getColor(mContext, R.color.deep_sea);
					case 4:
						return ContextCompat.getColor(mContext, R.color.firebrick);
					case 5:
						return ContextCompat.getColor(mContext, R.color.green);
					case 6:
						return ContextCompat.getColor(mContext, R.color.forest_green);
					case 7:
						return ContextCompat.getColor(mContext, R.color.sunshine);
					case 8:
						return ContextCompat.getColor(mContext, R.color.coral);
				}
				break;
		}
		return ContextCompat.getColor(mContext, R.color.green);
	}
}
