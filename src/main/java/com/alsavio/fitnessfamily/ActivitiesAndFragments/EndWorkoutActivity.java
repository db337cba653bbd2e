/*
 * Shows the completion screen for one finished workout, whose history record is found by an ID
 * passed in the launching intent. onCreate loads that record and finds the views, then
 * setVisualContent chooses either a route map or a workout-details view, sets the titles, fills
 * two data cells and schedules the rate-us and badge dialogs. Done stays disabled until that
 * scheduled sequence enables it. The map path is asynchronous: the map callback stores mGoogleMap,
 * onMapAdded shifts the container and draws the route, and the map-loaded callback fits the camera
 * using paddingTop and paddingBottom, which openCloseMap reuses later. A preference flag is true
 * from onCreate until the activity finishes or is destroyed.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimationListener;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.EndWorkoutDataCollection;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.WorkoutDetailsView;
import com.nortedex.rateusmanager.RateUsManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows the user that his workout is complete. Shows him the number of reps in the current workout,
 * and his progress in the current Workoutplan / level.
 */
public class EndWorkoutActivity extends BaseActivity {

    /**
     * Preference key written true in onCreate and false in onPause, only when finishing, and again
     * in onDestroy.
     */
    public static final String IS_END_WORKOUT_ACTIVITY_RUNNING = "end.workout.activity.is.running";

    /**
     * Loaded once in onCreate from the intent's history ID and read by every other method for
     * titles, badge, cells, route and sharing.
     */
    private HistoryData mHistoryData;
    private WorkoutDetailsView           workoutDetailsView;
    private GreatWorkoutProgressView     greatWorkoutProgressView;
    private EndWorkoutDataCollection     endWorkoutDataCollection;
    private BadgeView                    badgeView;
    private TextView                     tvReps;
    private TextView                     tvProgress;
    private TextView                     tvBigTitle;
    private TextView                     tvSmallTitle;
    private TextView                     tvDone;

    private int dataCalories;
    private double dataDistance;

    private GoogleMap mGoogleMap;
    /**
     * Collects only the foreground route points in addMapRoute, and is rebuilt into bounds on
     * every camera fit, both on map load and on each open or close.
     */
    private LatLngBounds.Builder mapBounds;
    private FrameLayout mapContainer;
    private View        ivOpenMap;
    /**
     * Set in onMapAdded to the real screen height / 5.5; for a 1920 px screen, 1920 / 5.5 =
     * 349.09, truncated to 349.
     */
    private int         paddingTop;
    /**
     * Set once the map has loaded, to the screen height left below runnerContainer plus
     * paddingTop; with 1920, a container 800 high and paddingTop 349, it is 1920 - 1149 = 771.
     */
    private int         paddingBottom;
    private ImageView ivCloseMap;
    private FrameLayout runnerContainer;
    /**
     * Intrinsic height of the finish-line drawable; camera fits use 1.2 times this as edge
     * padding, so 50 px gives 60.
     */
    private int         markerHeight;
    /**
     * Flipped at the end of openCloseMap, before the animation runs; onBackPressed reads it to
     * choose between closing the map and leaving.
     */
    private boolean     isMapOpen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before anything else so the flag is already true while the screen is being built.
        FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, true);

        // The intent must carry extras with this key; the record is looked up once and kept for
        // the activity's life.
        String historyID = getIntent().getExtras().getString("extraKeyWorkoutActivity");
        mHistoryData = DataManager.sharedInstance().getHistoryDataForHistoryID(historyID);

        setContentView(R.layout.activity_end_workout);
        // Forces the window to fill the screen in both directions, whatever size the theme would
        // give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageButton ibShare = (ImageButton)findViewById(R.id.ib_end_workout_activity_share);
        workoutDetailsView = (WorkoutDetailsView) FitnessUtils.findView(this, R.id.end_activity_workout_detailsview);
        greatWorkoutProgressView = (GreatWorkoutProgressView) FitnessUtils.findView(this, R.id.great_end_workout_detailsview);

        tvReps = (TextView) FitnessUtils.findView(this, R.id.tv_end_workout_great_reps);
        tvProgress = (TextView) FitnessUtils.findView(this, R.id.tv_end_workout_great_progress);
        // Built in code and then added to its container, so setVisualContent can call
        // setVisualForMap and setUpData on it.
        endWorkoutDataCollection = new EndWorkoutDataCollection(this);
        endWorkoutDataCollection.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = (FrameLayout) FitnessUtils.findView(this, R.id.data_collection_container_strength);
        container.addView(endWorkoutDataCollection);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) endWorkoutDataCollection.getLayoutParams();
        // Changes the params object already attached by addView; it takes effect because the first
        // layout pass has not run yet.
        params.topMargin = FitnessUtils.dpToPix(10);

        this.badgeView = (BadgeView) findViewById(R.id.end_activity_workout_badgeView);
        tvBigTitle = (TextView) FitnessUtils.findView(this, R.id.tv_end_workout_activity_title);
        tvSmallTitle = (TextView) FitnessUtils.findView(this, R.id.tv_end_workout_activity_sub_title);
        tvDone = (TextView) FitnessUtils.findView(this, R.id.tv_end_workout_activity_done);
        mapContainer = (FrameLayout) FitnessUtils.findView(this, R.id.end_activity_workout_map_container);
        runnerContainer = (FrameLayout) FitnessUtils.findView(this, R.id.end_activity_workout_runner_container);
        ivOpenMap = FitnessUtils.findView(this, R.id.iv_end_workout_activity_open_map);
        ivCloseMap = (ImageView) FitnessUtils.findView(this, R.id.iv_end_workout_activity_close_map);

        // Must run after every findView above, since it uses the map views, the data collection,
        // the title views and Done.
        setVisualContent();

        LollipopAndAboveRippleView.on(tvDone)
                    .setColor(ContextCompat.getColor(this, R.color.white_ripple))
                .create();
        LollipopAndAboveRippleView.on(ibShare)
                    .setColor(ContextCompat.getColor(this, R.color.white_ripple))
                .create();
    }

    /**
     * Builds the content in a fixed order: map or details, then titles, then badge wiring, then
     * data cells. After that it disables Done and posts the rate-us and badge sequence 500 ms
     * later.
     */
    private void setVisualContent() {

        if (this.mHistoryData != null) {
            // The map is used only with at least two recorded points and a rounded route length of
            // 0.01 km or more; otherwise the details view is shown.
            if (mHistoryData.runLocationPointsArray != null && mHistoryData.runLocationPointsArray.size() > 1 && (GPSManager.sharedInstance().roundTotalKilometers(GPSManager.sharedInstance().kilometersRunWithLocationPoints(mHistoryData.runLocationPointsArray)) >= 0.01)) {
                setUpMap();
                // Switches the data collection to its map layout right after the map is requested,
                // before the map is ready.
                endWorkoutDataCollection.setVisualForMap();
            } else {
                addWorkoutDetailsView();
            }
        }

        String bigTitleText = "";
        String smallTitleText = "";

        ArrayList<WorkoutInfo> workoutArray= DataManager.sharedInstance().getLevelByWorkout(mHistoryData.workOutInfo).workoutsArray;
        // Special lines are used only when this workout is the last one in its level's list and
        // the current plan is not free. If AppearanceManager returns null, both titles stay empty
        // strings.
        if (mHistoryData.workOutInfo.workoutID.intValue() == workoutArray.get(workoutArray.size() - 1).workoutID.intValue() && !DataManager.sharedInstance().currentWorkoutPlan.isFree) {

            String[] lastLinesArray = AppearanceManager.sharedInstance().getLastCompletionLinesForWorkout(mHistoryData.workOutInfo);
            if (lastLinesArray != null) {

                // Index 0 holds the big title, shown uppercased, and index 1 holds the subtitle.
                bigTitleText = lastLinesArray[0].toUpperCase();
                smallTitleText = lastLinesArray[1];
            }
        } else {
            String[] titlesArray = FitnessUtils.getStringArrayFromResForName("end_workout_completion_title");
            Random r = new Random();
            // Both resource arrays must be non-empty, because Random.nextInt(0) throws. One Random
            // instance serves both picks.
            int index = r.nextInt(titlesArray.length);
            bigTitleText = titlesArray[index];

            String[] completionLines = FitnessUtils.getCompletionLines(FitnessUtils.getBundleId());
            int lineIndex = r.nextInt(completionLines.length);
            smallTitleText = completionLines[lineIndex];
        }

        tvBigTitle.setText(bigTitleText);
        tvSmallTitle.setText(smallTitleText);

        // if there is a badge associated with this workout, allow the user to click it and see it in a dialog.
        if (mHistoryData.workOutInfo.badgeID != null) {

            // Show the badge associated with this workout
            this.badgeView.setVisualContentForWorkout(mHistoryData.workOutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium, true);

            // Show the badge popup to the user
            this.badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
                    BadgeViewDialog badgeDialog = new BadgeViewDialog(EndWorkoutActivity.this, mHistoryData , appInfo);
                    badgeDialog.show();
                }
            });
        }

        buildDataCollection();

        // Done stays disabled until the delayed runnable, or the badge runnable it schedules,
        // turns it back on.
        tvDone.setEnabled(false);

        // Check if we need to show the RateUs alert
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // RateUsManager returns a dialog when it shows one and null otherwise. With no
                // badge, Done is enabled at once. With a badge and no dialog, the badge dialog
                // opens at once. With a dialog, the badge opens only after the dialog is
                // dismissed, so Done stays disabled until then.
                Dialog dialog = RateUsManager.sharedInstance().alertRateUs(EndWorkoutActivity.this);

                // if there is a badge to be shown
                if (mHistoryData.workOutInfo.badgeID != null) {

                    if (dialog == null) {

                        showBadgeDialogWithDelay(false);

                    } else {

                        // Dismissal adds a 200 ms wait so the badge dialog does not open while the
                        // rate-us dialog is still closing.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showBadgeDialogWithDelay(true);
                            }
                        });
                    }

                } else {

                    tvDone.setEnabled(true);
                }
            }
        }, 500);
    }

    /**
     * Enables Done and then fires badgeView's click listener, which opens the BadgeViewDialog.
     * That listener is set only when badgeID is non-null, which is the only case that calls this.
     */
    private void showBadgeDialogWithDelay(boolean delayNeeded) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvDone.setEnabled(true);
                // Triggers the listener directly so the dialog opens with the same code as a user
                // tap.
                badgeView.callOnClick();
            }
        }, delayNeeded ? 200 : 0);
    }

    private void addWorkoutDetailsView() {

        // Add the workout-details view to the screen with the current workout information once the layout is loaded. Just in case data is needed from the layout.
        if ((workoutDetailsView != null && workoutDetailsView.getWidth() == 0) || (greatWorkoutProgressView != null && greatWorkoutProgressView.getWidth() == 0))  {

            // Waits for the first global layout when either view is still zero wide. The listener
            // removes itself on its first call, so loadNewWorkout runs only once.
            ViewTreeObserver vto = workoutDetailsView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = workoutDetailsView.getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(this);

                    workoutDetailsView.loadNewWorkout(mHistoryData.workOutInfo, true, true);
                }
            });
        } else {
            workoutDetailsView.loadNewWorkout(mHistoryData.workOutInfo, true, true);
        }
    }

    /**
     * Builds exactly two cells, in order: the count for this workout, titled by the plan's
     * activity type, and the plan progress.
     */
    private void buildDataCollection() {

        ArrayList<EndWorkoutDataCollection.EndWorkoutDataCell> dataCellsList = new ArrayList<>();

        // Data Cell-1
        EndWorkoutDataCollection.EndWorkoutDataCell dataCell1 = new EndWorkoutDataCollection.EndWorkoutDataCell();
        dataCell1.iconResId = AppearanceManager.sharedInstance().getDrawableResourceIdFromName("history_counter_icon");
        // The string resource is looked up by the lowercased activity-type name, and the result is
        // uppercased for display.
        dataCell1.title = FitnessUtils.getStringFromResForName(DataManager.sharedInstance().currentWorkoutPlan.workoutActivityType.toLowerCase()).toUpperCase();
        dataCell1.value = getRepsInCurrentWorkout();

        // Data Cell-2
        EndWorkoutDataCollection.EndWorkoutDataCell dataCell2 = new EndWorkoutDataCollection.EndWorkoutDataCell();
        dataCell2.iconResId = R.drawable.history_progress_icon;
        dataCell2.title = FitnessUtils.stringForResourceId(R.string.progress).toUpperCase();
        dataCell2.value = getWorkoutPlanProgress();

        // Add to collection
        dataCellsList.add(dataCell1);
        dataCellsList.add(dataCell2);

        endWorkoutDataCollection.setUpData(dataCellsList);
    }

    private String getRepsInCurrentWorkout() {

        ArrayList<HistoryData> historyArray = new ArrayList<>();
        historyArray.add(mHistoryData);
        // Wraps the single record in a list to reuse DataManager's aggregate counter for one
        // workout.
        return String.valueOf(DataManager.sharedInstance().getRepsInHistoryArray(historyArray));
    }

    private String getWorkoutPlanProgress() {

        // Formats completed unique workouts over total workouts in the current level; 3 of 10
        // gives "3/10".
        return String.format("%s/%s", DataManager.sharedInstance().getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan(), DataManager.sharedInstance().getNumberOfWorkoutsForCurrentLevel());
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded map; only a second press leaves through the same path
        // as Done.
        if (isMapOpen) {
            changeMapVisibleState();
        } else {
            doneTap(null);
        }
    }

    /**
     * The view argument is unused, so onBackPressed passes null. The GPS location list is cleared
     * before the activity finishes.
     */
    public void doneTap(View view) {

        GPSManager.sharedInstance().clearRunningActivityLocationArray();
        sendBroadcast(new Intent("filter70029"));

        AdHelper.showInterstitialAd();

        finish();
        // Uses no enter animation and slides this screen out toward the top.
        overridePendingTransition(0, R.anim.exit_anim_slide_to_top);
    }

    public void onShareClick(View view) {
        FitnessUtils.share(this, mHistoryData, "E", "End workout");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sends this broadcast each time the window regains focus, including after each dialog
            // closes.
            sendBroadcast(new Intent("filter22593"));
        }
    }

    /**
     * Maps
     */

    private void setUpMap() {

        // Shows the container and requests the map asynchronously. The direct onMapAdded call
        // below does nothing until mGoogleMap is set, so the setup really happens in the callback.
        mapContainer.setVisibility(View.VISIBLE);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.end_activity_workout_map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                onMapAdded();
            }
        });

        onMapAdded();
    }

    /**
     * Does its work only once a map exists. It makes the container as tall as the real screen and
     * lifts it by paddingTop; on a 1920 px screen that means height 1920 and Y moved up by 349. It
     * then draws the route and shows the open-map button.
     */
    private void onMapAdded() {
        if (mGoogleMap != null) {

            FrameLayout.LayoutParams mapContainerLayoutParams = (FrameLayout.LayoutParams) mapContainer.getLayoutParams();
            paddingTop =  (int)((AppearanceManager.sharedInstance().getRealScreenSize()[1] / 5.5f) * 1f);
            // Edits the height on the existing params object without calling setLayoutParams
            // again.
            mapContainerLayoutParams.height = AppearanceManager.sharedInstance().getRealScreenSize()[1];
            mapContainer.setY(mapContainer.getY() - paddingTop);

            addMapRoute();

            ivOpenMap.setVisibility(View.VISIBLE);
            ivOpenMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    changeMapVisibleState();
                }
            });
        }
    }

    private void addMapRoute() {
        mapBounds = new LatLngBounds.Builder();
        ArrayList<PolylineOptions> listOfPointsBG;
        // Both line sets come from the same high-accuracy points. The background set is added
        // first, and only the foreground set feeds mapBounds.
        ArrayList<RunningActivityLocation> highAccuracyLocationArray = GPSManager.sharedInstance().getLocationArrayWithHighAccuracy(mHistoryData.runLocationPointsArray);
        listOfPointsBG = GPSManager.sharedInstance().drawOnMap(highAccuracyLocationArray, true);
        ArrayList<PolylineOptions> listOfPoints;
        listOfPoints = GPSManager.sharedInstance().drawOnMap(highAccuracyLocationArray, false);

        for (PolylineOptions polIn : listOfPointsBG) {
            mGoogleMap.addPolyline(polIn);
        }
        for (PolylineOptions polIn : listOfPoints) {
            mGoogleMap.addPolyline(polIn);
            for (LatLng latLng : polIn.getPoints()) {
                mapBounds.include(latLng);
            }
        }

        // Places the start marker centred on the first filtered point and the finish marker
        // anchored at its bottom-right on the last. The filtered list must be non-empty, or get(0)
        // throws.
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(highAccuracyLocationArray.get(0).getLocation().getLatitude(), highAccuracyLocationArray.get(0).getLocation().getLongitude())).title("Start").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_startpoint)).anchor(0.5f, 0.5f));
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(highAccuracyLocationArray.get(highAccuracyLocationArray.size() - 1).getLocation().getLatitude(), highAccuracyLocationArray.get(highAccuracyLocationArray.size() - 1).getLocation().getLongitude())).title("Finish").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finishline)).anchor(1f, 1f));

        Drawable finishLineDrawable = ContextCompat.getDrawable(this,R.drawable.map_finishline);
        markerHeight = finishLineDrawable.getIntrinsicHeight();

        // The camera fit waits for the map-loaded callback, when runnerContainer has its laid-out
        // height for the paddingBottom calculation.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                paddingBottom = AppearanceManager.sharedInstance().getRealScreenSize()[1] - (runnerContainer.getHeight() + paddingTop);

                mGoogleMap.setPadding(FitnessUtils.dpToPix(100), paddingTop, FitnessUtils.dpToPix(100), paddingBottom);
                // Animates over 1500 ms, keeping the route inside the padded area with a margin of
                // 1.2 times the marker height.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), (int)(markerHeight * 1.2f)), 1500, null);
            }
        });
    }

    private void changeMapVisibleState() {
        openCloseMap();
    }

    /**
     * The map container's parent is a weighted LinearLayout child, and that LinearLayout's first
     * child is an empty spacer. Over 1000 ms, opening moves the parent weight from 1.2 to 5.5 and
     * the spacer from 1 to 0; closing reverses both.
     */
    private void openCloseMap() {

        FrameLayout parent = (FrameLayout)mapContainer.getParent();
        View emptyView = ((LinearLayout)parent.getParent()).getChildAt(0);

        // The state is captured before it is toggled below, so the animation and its listener act
        // on the state at the start of the toggle.
        boolean wasMapOpen = isMapOpen;
        final LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        final LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        Animation mapAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Opening at interpolatedTime 0.5 gives parent weight 1.2 + 2.15 = 3.35 and spacer
                // weight 0.5. On a 1920 px screen the map then sits at Y = -(349.09 × 0.5), about
                // -174.5.
                parentParams.weight = wasMapOpen ? (5.5f - (4.3f * interpolatedTime)) : (1.2f + (4.3f * interpolatedTime));
                emptyParams.weight = wasMapOpen ? 1 * interpolatedTime : 1 - 1 * interpolatedTime;
                parent.setLayoutParams(parentParams);
                float y = AppearanceManager.sharedInstance().getRealScreenSize()[1] / 5.5f;

                // The map shift scales with the empty view's weight. At weight 1 it equals
                // screenHeight / 5.5, the same offset as paddingTop; at weight 0 the map is
                // at y 0.
                mapContainer.setY(-(y * emptyParams.weight));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        mapAnimation.setDuration(1000);
        mapAnimation.setAnimationListener(new BaseAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                if (wasMapOpen) {
                    ivCloseMap.setVisibility(View.GONE);
                    // Closing restores the padding used for the initial camera fit.
                    mGoogleMap.setPadding(FitnessUtils.dpToPix(100), paddingTop, FitnessUtils.dpToPix(100), paddingBottom);
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), (int)(markerHeight * 1.2f)));
                } else {
                    // Opening clears the vertical map padding and uses the newLatLngBounds
                    // overload that takes a width and a height. It passes paddingTopLocal as the
                    // width and paddingBottomLocal as the height; for a 1080×1920 screen at
                    // density 3, that is 1080 + 600 = 1680 and (1920 / 3) × 2 = 1280.
                    mGoogleMap.setPadding(FitnessUtils.dpToPix(100), 0, FitnessUtils.dpToPix(100), 0);

                    int paddingBottomLocal = (AppearanceManager.sharedInstance().getRealScreenSize()[1] / 3) * 2;
                    int paddingTopLocal = AppearanceManager.sharedInstance().getRealScreenSize()[0] + FitnessUtils.dpToPix(200);
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), paddingTopLocal, paddingBottomLocal, (int)(markerHeight * 1.2f)));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Opening adds the share cell, swaps the open icon for the close icon and wires
                // close to the toggle. Closing removes the share cell and shows the open icon
                // again; the close icon was already hidden when the animation started.
                if (!wasMapOpen) {
                    endWorkoutDataCollection.addShareCell(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onMapShareClick(v);
                        }
                    });

                    ivCloseMap.setVisibility(View.VISIBLE);
                    ivOpenMap.setVisibility(View.GONE);
                    ivCloseMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            changeMapVisibleState();
                        }
                    });
                } else {
                    endWorkoutDataCollection.removeShareCell();
                    ivOpenMap.setVisibility(View.VISIBLE);
                }
            }
        });
        parent.startAnimation(mapAnimation);
        // Flipped right away, so a back press during the animation toggles again based on the new
        // state.
        isMapOpen = !isMapOpen;
    }

    public void onMapShareClick(View view) {
        // Shares the same record as onShareClick, with different arguments.
        FitnessUtils.share(this, mHistoryData, "P", "Map share");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag as soon as the activity is finishing, without waiting for onDestroy,
        // which also clears it.
        if (isFinishing()) {
            FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, false);
        }
    }

    @Override
    protected void onDestroy() {
        FitnessUtils.writeToPreference(IS_END_WORKOUT_ACTIVITY_RUNNING, false);
        super.onDestroy();
    }
}
