/*
 * Gets live location fixes from the Google Play services fused location API and hands each one to
 * a delegate, and turns recorded lists of RunningActivityLocation into distance, average speed,
 * calories and map polylines. One shared instance holds the Google API client, the location
 * request, the listener and the delegate. init builds the client and request and connects; the
 * client then calls onConnected, which requests updates only if location permission is granted.
 * stopGPSTracking undoes this. The delegate must be set before any fix arrives or
 * statusForLocation is called, because both use it without a null check.
 */
package com.alsavio.fitnessfamily.Managers.gpsmanager;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsManager;
import com.alsavio.fitnessfamily.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers itself as the connection and failure callback of the client built in
 * buildGoogleApiClient, so connection results come back to this instance.
 */
public class GPSManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * getAccuracy() is a radius in meters, so a lower value is better; points at or below 50 m
     * pass, and a point at exactly 50 m is kept.
     */
    private static final float kDefaultMinimumAcceptableAccuracy = 50.0f;			//Minimum accuracy that qualifies a track as "active"

    //Private Statics
    private static final int kHourToSecondProportion = 60 * 60; 			//multiplier that converts hour into seconds

    //GOOD_MAX_ACCURACY
    private static final float minGPSAccuracy = 50f;

    //Constants
    public static final double minKMDistance = 0.01D; // permitted min.

    /**
     * Receives every non-null fix and answers isActivityPaused; it stays null until setDelegate is
     * called.
     */
    private GPSManagerCallbacksListener dataListener;

    //Single shared instance that keeps the tracking state.
    private static GPSManager INSTANCE = null;

    public void setDelegate (GPSManagerCallbacksListener delegate) {
        dataListener = delegate;
    }


    /**
     * Private so that sharedInstance is the only way to get an instance.
     */
    private GPSManager () {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so tracking
     * state survives across callers.
     */
    public static GPSManager sharedInstance () {

        if (INSTANCE == null) // similar to the singleton
            INSTANCE = new GPSManager();

        return INSTANCE;
    }

    public void init () {

        // Keeps any client already built, but replaces the location request and listener on every
        // call.
        buildGoogleApiClient();
        createLocationRequest();

        mLocationListener = new GPSManager.MyLocationListener();
        if(!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting()){
            // Connecting is asynchronous; updates start later in onConnected, not here.
            mGoogleApiClient.connect();
        }
    }

    public boolean isGoogleApiClientConnected () {

        // Returns false before init, while the client is still null.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            return true;

        return false;
    }

    /**
     * Reached only through onConnected; if permission is missing at that moment, no updates are
     * requested and this class does not try again.
     */
    private void startLocationUpdates() {

        if (isGoogleApiClientConnected() &&    // location permission must also be granted
                PermissionsManager.getInstance(FitnessApplication.getContext()).locationPermissionAvailable()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
        }
    }

    public void stopGPSTracking() {

        // Does nothing when the client is not connected; removing the listener before
        // disconnecting stops delivery, and a later init reconnects the same client.
        if (isGoogleApiClientConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isMapNeeded() {

        // A path needs at least two points to draw a line.
        if (mRunningActivityLocationArray != null && mRunningActivityLocationArray.size() > 1)
            return true;
        else
            return false;
    }


    protected synchronized void buildGoogleApiClient() {

        // The client is built once and reused, so repeated init calls do not register these
        // callbacks again.
        if (mGoogleApiClient == null) {

            mGoogleApiClient = new GoogleApiClient.Builder(FitnessApplication.getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    protected void createLocationRequest() {

        mLocationRequest = new LocationRequest();
        // Fixes arrive only after 10 m of movement, at about 7 s intervals and never faster than
        // every 5 s (LocationRequest uses meters and milliseconds).
        mLocationRequest.setSmallestDisplacement(10);
        mLocationRequest.setInterval(7000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; updates are not re-requested here.
        Log.i("Location Error:", "ERROR ! >< >< >< - " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; no resolution is attempted, so no updates are delivered.
        Log.i("Location Error:", "ERROR ! >< >< >< - " + connectionResult);
    }

    //Data
    private ArrayList<RunningActivityLocation> mRunningActivityLocationArray = new ArrayList<RunningActivityLocation>();
    /**
     * Null until init; isGoogleApiClientConnected checks for this.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener mLocationListener;

    public ArrayList<RunningActivityLocation> getRunningActivityLocationArray() {
        // Returns the live list, so callers that add to or clear it change this shared state.
        return mRunningActivityLocationArray;
    }

    public void clearRunningActivityLocationArray() {
        mRunningActivityLocationArray.clear();
    }

    /**
     * Builds a new list in the same order and leaves the input unchanged.
     */
    public ArrayList<RunningActivityLocation> getLocationArrayWithHighAccuracy(ArrayList<RunningActivityLocation> inArray) {

        ArrayList<RunningActivityLocation> highAccuracyArray  = new ArrayList<RunningActivityLocation>();

        for (RunningActivityLocation runningActivityLocation : inArray) {

            if (runningActivityLocation.getLocation().getAccuracy() <= kDefaultMinimumAcceptableAccuracy)
                highAccuracyArray.add(runningActivityLocation);
        }

        return highAccuracyArray;
    }


    /*
       Main method to calculate KPH avg.
    */
    public double averageKPHWithLocationPoints(ArrayList<RunningActivityLocation> inputArray) {

        // Distance uses only accurate points, but time runs from the first to the last point of
        // the unfiltered input; an empty list throws in hoursRunWithLocationPoints. Example: 1.2
        // km over 0.1 h gives 12 km/h.
        double totalKm = kilometersRunWithLocationPoints(inputArray);
        double totalHours = hoursRunWithLocationPoints(inputArray);
        if (totalKm == 0) {
            return 0.0;
        }

        // Only zero is caught; timestamps out of order give negative hours and therefore a
        // negative speed.
        if (totalHours == 0) {
            return 0.0;
        }

        return (totalKm / totalHours);
    }

    public double kilometersRunWithLocationPoints(ArrayList<RunningActivityLocation> inputArray) {

        double totalDistADD = 0;

        // Works on the accurate subset, so fewer than two accurate points give 0 km.
        ArrayList<RunningActivityLocation> highAccuracyArray = getLocationArrayWithHighAccuracy(inputArray);

        if (highAccuracyArray != null && highAccuracyArray.size() > 1) {

            double lastLocationLat = 0;
            double lastLocationLon = 0;
            int startLoop = 0;

            // find the first accurate, non-paused point to start measuring from
            for (int i = 0; i < highAccuracyArray.size(); i++){

                RunningActivityLocation theLocation = highAccuracyArray.get(i);
                // The list is already filtered, so only status 2
                // (runningActivityLocationStatusPaused) can reject a point here; if every point is
                // paused, no distance is added.
                if (theLocation.getLocation().getAccuracy() <= kDefaultMinimumAcceptableAccuracy && theLocation.getRunningActivityLocationStatus() != 2 ){

                    lastLocationLat = theLocation.getLocation().getLatitude();
                    lastLocationLon = theLocation.getLocation().getLongitude();

                    startLoop = i;

                    break;
                }
            }

            // Starts at the first point itself, so the first step measures zero distance from that
            // point to itself.
            for (int i = startLoop; i < highAccuracyArray.size(); i++){

                RunningActivityLocation theLocation = highAccuracyArray.get(i);
                double currentLocationLat = 0;
                double currentLocationLon = 0;
                 if (theLocation.getLocation().getAccuracy() <= kDefaultMinimumAcceptableAccuracy && theLocation.getRunningActivityLocationStatus() != 2) {
                    currentLocationLat = theLocation.getLocation().getLatitude();
                    currentLocationLon = theLocation.getLocation().getLongitude();

                     totalDistADD += calculateDistance(lastLocationLat, lastLocationLon , currentLocationLat, currentLocationLon, "K");
                 }else{
                     currentLocationLat = theLocation.getLocation().getLatitude();
                     currentLocationLon = theLocation.getLocation().getLongitude();
                 }
                lastLocationLat = currentLocationLat;
                lastLocationLon = currentLocationLon;
            }

         }

        return totalDistADD;
    }

    /**
     * Reports whether the GPS provider is enabled in system settings, not whether a fix is
     * available.
     */
    public boolean isGPSAvailable() {

        boolean isGPSAvailable = false;
        LocationManager locationManager = (LocationManager) FitnessApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        isGPSAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSAvailable;
    }

    public boolean isSufficientlyAccurateLocation(Location location) {

        boolean isSufficientlyAccurate = true;

        if (location.getAccuracy() <= minGPSAccuracy)
            isSufficientlyAccurate = true;
        else
            isSufficientlyAccurate = false;

        return isSufficientlyAccurate;
    }

    /**
     * Low accuracy wins over pause: an inaccurate fix is invalid (3) even while paused, otherwise
     * paused (2) or active (1).
     */
    public int statusForLocation(Location location) {

        int status = runningActivityLocationStatusActive;

        if (!isSufficientlyAccurateLocation(location))
            status = runningActivityLocationStatusInvalid;
        else{
            // Throws if no delegate has been set.
            if (dataListener.isActivityPaused())
                status = runningActivityLocationStatusPaused;
        }

        return status;
    }

    /**
     * Energy values per hour of activity; caloriesBurnedWithEnergyMultiplier multiplies them by
     * elapsed hours.
     */
    private static final int GPSManagerEnergyMultiplierRunningNone = 0;
    private static final int GPSManagerEnergyMultiplierRunningExtremelySlow = 60;
    private static final int GPSManagerEnergyMultiplierRunningVerySlow = 300;
    private static final int GPSManagerEnergyMultiplierRunningSlow = 640;
    private static final int GPSManagerEnergyMultiplierRunningMedium = 700;
    private static final int GPSManagerEnergyMultiplierRunningFast = 860;
    private static final int GPSManagerEnergyMultiplierRunningVeryFast = 1100;

    private static final int GPSManagerEnergyMultiplierWalkingNone = 0;
    private static final int GPSManagerEnergyMultiplierWalkingVerySlow = 60;
    private static final int GPSManagerEnergyMultiplierWalkingSlow = 210;
    private static final int GPSManagerEnergyMultiplierWalkingMedium = 400;
    private static final int GPSManagerEnergyMultiplierWalkingFast = 740;

    /**
     * These km/h values are both the candidate speeds for nearest matching and the case labels in
     * the switches below, so each must stay distinct within its walking or running group.
     */
    private static final int GPSManagerKPHRunningNone = 0;
    private static final int GPSManagerKPHRunningExtremelySlow = 1;
    private static final int GPSManagerKPHRunningVerySlow = 5;
    private static final int GPSManagerKPHRunningSlow = 9;
    private static final int GPSManagerKPHRunningMedium = 10;
    private static final int GPSManagerKPHRunningFast = 12;
    private static final int GPSManagerKPHRunningVeryFast = 16;

    private static final int GPSManagerKPHWalkingNone = 0;
    private static final int GPSManagerKPHWalkingVerySlow = 1;
    private static final int GPSManagerKPHWalkingSlow = 4;
    private static final int GPSManagerKPHWalkingMedium = 7;
    private static final int GPSManagerKPHWalkingFast = 10;

    /**
     * Status codes stored on each RunningActivityLocation; kilometersRunWithLocationPoints
     * compares against the literal 2, which must stay equal to the paused code.
     */
    private static final int runningActivityLocationStatusActive = 1;
    public static final int runningActivityLocationStatusPaused = 2;
    private static final int runningActivityLocationStatusInvalid = 3;

    public double caloriesBurnedRunningThroughLocations(ArrayList<RunningActivityLocation> locations, double weightKG){

        double totalCal = 0.0;

        // Filters by accuracy only; pause is handled inside each pair calculation.
        ArrayList<RunningActivityLocation> highAccuracyArray = getLocationArrayWithHighAccuracy(locations);


       // A weight of zero or less, or fewer than two accurate points, gives 0 calories.
       if(weightKG > 0){
             for (int i = 1; i < highAccuracyArray.size(); i++) {
                   RunningActivityLocation hasDist = highAccuracyArray.get(i - 1);
                   RunningActivityLocation isDist = highAccuracyArray.get(i);
                    double currentBurn = caloriesBurnedRunningFromLocation(hasDist, isDist, weightKG);
                     totalCal +=  currentBurn;
            }
        }
        return totalCal;

    }

    public double caloriesBurnedRunningFromLocation(RunningActivityLocation originLocation, RunningActivityLocation destinationLocation,double weightKG){

        // Any pair that includes a paused point measures 0 km, so it gets speed 0, multiplier 0
        // and no calories.
        double estimatedKMH = averageKPHWithLocationPoints(new ArrayList<RunningActivityLocation>(Arrays.asList(originLocation,destinationLocation)));
        // The intensity comes from the destination point's activity type.
        double energyMultiplier = energyMultiplierForActivityType(destinationLocation.getActivityType(),estimatedKMH);
        // Example: two points 0.1 km and 30 s apart give 0.00833 h and 12 km/h; running category
        // 12 gives 860, so about 7.17 calories at 68 kg.
        double intervalTimeInHours = hoursRunWithLocationPoints(new ArrayList<RunningActivityLocation>(Arrays.asList(originLocation,destinationLocation)));
        double burnedCal = caloriesBurnedWithEnergyMultiplier(energyMultiplier,intervalTimeInHours,weightKG);
        return burnedCal;
    }

    public double caloriesBurnedWithEnergyMultiplier(double energyMultiplier,double intervalTimeInHours,double weightKG) {

        double energyMultiplierXTime = (energyMultiplier * intervalTimeInHours);

        // 68 kg needs no correction; every 70 kg above or below adds or removes the full base
        // amount.
        double weightCorrectionFactor = (weightKG - 68) / 70;

        // Equal to base × (1 + factor). Example: 700 × 0.5 h = 350, and at 82 kg the factor is
        // 0.2, giving 420.
        double finalCalories = energyMultiplierXTime + (weightCorrectionFactor * energyMultiplierXTime);

        return (finalCalories);
    }

    public double hoursRunWithLocationPoints(ArrayList<RunningActivityLocation> locationArrayList) {

        // Only the first and last elements count, so the list must be non-empty and in time order.
        // Example: 1,800,000 ms apart gives 1800 s, which is 0.5 h.
        long startMilisecond = locationArrayList.get(0).getLocation().getTime();
        long endMiliSecond = locationArrayList.get(locationArrayList.size() - 1).getLocation().getTime();
        double totalTimeInSeconds = (endMiliSecond - startMilisecond) / 1000D;
        double totalTimeInHours = totalTimeInSeconds / kHourToSecondProportion;
        return totalTimeInHours;
    }

    /**
     * Candidate walking speeds for categoryValueForRawValue.
     */
    private static final int[] categoryWalking = new int[]{
            GPSManagerKPHWalkingNone,
            GPSManagerKPHWalkingVerySlow,
            GPSManagerKPHWalkingSlow,
            GPSManagerKPHWalkingMedium,
            GPSManagerKPHWalkingFast
    };

    private static final int [] categoryRunning = new int[]{
            GPSManagerKPHRunningNone,
            GPSManagerKPHRunningExtremelySlow,
            GPSManagerKPHRunningVerySlow,
            GPSManagerKPHRunningSlow,
            GPSManagerKPHRunningMedium,
            GPSManagerKPHRunningFast,
            GPSManagerKPHRunningVeryFast
    };


    public double energyMultiplierForActivityType(String activityType, double kph){

      double energyMultiplier = 0;

        // Walk is matched case-sensitively, while Warmup and Cooldown ignore case; every other
        // type, including lowercase walk, is treated as running. Example: Warmup at 5.4 km/h is
        // closest to 4, giving 210.
        if( activityType.equals("Walk") ||  activityType.equalsIgnoreCase("Warmup") || activityType.equalsIgnoreCase("Cooldown"))
            energyMultiplier = energyMultiplierForWalkingKPHCategory(KPHCategoryForWalkingAtKPH(kph));
        else
            energyMultiplier = energyMultiplierForRunningKPHCategory(KPHCategoryForRunningAtKPH(kph));

        return energyMultiplier;

    }

    public int energyMultiplierForWalkingKPHCategory(int walkingKPHCategory){

        // This starting value is returned only for a category outside the table; nearest matching
        // over categoryWalking always yields a listed value.
        int energyMultiplier = GPSManagerEnergyMultiplierWalkingMedium;

        switch (walkingKPHCategory){

            case GPSManagerKPHWalkingNone: {
                energyMultiplier = 0;
                break;
            }
            case GPSManagerKPHWalkingVerySlow: {
                energyMultiplier = GPSManagerEnergyMultiplierWalkingVerySlow;
                break;
            }
            case GPSManagerKPHWalkingSlow: {
                energyMultiplier = GPSManagerEnergyMultiplierWalkingSlow;
                break;
            }
            case GPSManagerKPHWalkingMedium: {
                energyMultiplier = GPSManagerEnergyMultiplierWalkingMedium;
                break;
            }
            case GPSManagerKPHWalkingFast: {
                energyMultiplier = GPSManagerEnergyMultiplierWalkingFast;
                break;
            }
            default:
                break;
        }
        return energyMultiplier;
    }

    public int energyMultiplierForRunningKPHCategory(int runningKPHCategory) {

        // As with walking, this default applies only to values not in categoryRunning.
        int energyMultiplier = GPSManagerEnergyMultiplierRunningMedium;
        switch (runningKPHCategory) {
            case GPSManagerKPHRunningNone:{
                energyMultiplier = 0;
                break;
            }
            case GPSManagerKPHRunningExtremelySlow: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningExtremelySlow;
                break;
            }
            case GPSManagerKPHRunningVerySlow: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningVerySlow;
                break;
            }
            case GPSManagerKPHRunningSlow: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningSlow;
                break;
            }
            case GPSManagerKPHRunningMedium: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningMedium;
                break;
            }
            case GPSManagerKPHRunningFast: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningFast;
                break;
            }
            case GPSManagerKPHRunningVeryFast: {
                energyMultiplier = GPSManagerEnergyMultiplierRunningVeryFast;
                break;
            }
            default:
                break;
        }
        return energyMultiplier;
    }

    public int KPHCategoryForWalkingAtKPH(double kphTemp){

        return categoryValueForRawValue(kphTemp, categoryWalking);
    }

    public int KPHCategoryForRunningAtKPH(double kphTemp) {

        return categoryValueForRawValue(kphTemp, categoryRunning);

    }

    // returns the category value closest to the raw value
    public int categoryValueForRawValue(double temp, int possibleOutputs[]){

        // This cast is returned only if no difference beats Double.MAX_VALUE, as with an empty
        // array or a NaN speed (NaN casts to 0).
        int currentKPHCategoryOut = (int) temp;
        double minDiff = Double.MAX_VALUE;
        // Speeds outside the table clamp to its ends: a negative speed maps to 0 (multiplier 0),
        // and 25 km/h running maps to 16.
        for(int number : possibleOutputs)
        {
            // The exact difference is compared, and ties keep the earlier, lower entry.
            // Example: 9.6 km/h running is 0.6 from 9 and 0.4 from 10, so 10 is returned.
            double tempDiff = Math.abs(number - temp);

            if(tempDiff < minDiff)
            {
                currentKPHCategoryOut = number;
                minDiff = tempDiff;
            }
        }

        return currentKPHCategoryOut;
    }


    public ArrayList<PolylineOptions> drawOnMap(ArrayList<RunningActivityLocation> addToList, boolean isBackgroundMap){

        ArrayList<PolylineOptions> polylineOptionsArrayList = new ArrayList<>();

        // These starting values match no real point, so the first point always opens the first
        // polyline.
        String currentActivityType = ""; //Default
        int lastStatusForLocationQuiteSure = 0; //Default

        PolylineOptions polyLine = null;

        if(FitnessUtils.isValidArrayListAndHasValue(addToList)) {

            for (int z = 0; z < addToList.size(); z++) {
                LatLng point = new LatLng(addToList.get(z).getLocation().getLatitude(), addToList.get(z).getLocation().getLongitude());

                // A new polyline starts whenever the activity type (ignoring case) or status
                // changes. Example with statuses 1, 1, 2, 1: the result is [p0,p1,p2], [p2,p3] and
                // a single-point [p3].
                if (!addToList.get(z).getActivityType().equalsIgnoreCase(currentActivityType) || addToList.get(z).getRunningActivityLocationStatus() != lastStatusForLocationQuiteSure) {
                    if (polyLine != null) {
                        // The boundary point is added to both lines so the colored segments join
                        // without a gap.
                        polyLine.add(point); // Add before switching color
                        polylineOptionsArrayList.add(polyLine); //Add to build polylineOptionsArray
                    }

                    polyLine = new PolylineOptions(); //make new polyline
                }

                int color;
                if (isBackgroundMap) {

                    if (addToList.get(z).getRunningActivityLocationStatus() ==  runningActivityLocationStatusPaused)
                        color = Color.TRANSPARENT;
                    else
                        color = Color.BLACK;
                }
                else  // add color only in real run.
                    color = getColorForActivityType(addToList.get(z));

                // A PolylineOptions holds one color, width and zIndex, so these are set again on
                // every point; all points in one line share type and status, so the values agree.
                polyLine.color(color);
                polyLine.geodesic(true);
                int lineWidth =  isBackgroundMap ? 18 : addToList.get(z).getRunningActivityLocationStatus() == runningActivityLocationStatusPaused ? 18 : 12;
                polyLine.width(lineWidth);
                polyLine.add(point);
                // Foreground lines use zIndex 1, so they draw above background ones at 0.
                polyLine.zIndex(isBackgroundMap ? 0f : 1f);

                currentActivityType = addToList.get(z).getActivityType();
                lastStatusForLocationQuiteSure = addToList.get(z).getRunningActivityLocationStatus();
            }

            if (polyLine != null) {
                // The loop only adds a line when the next one starts, so the last one must be
                // added here.
                polylineOptionsArrayList.add(polyLine); // add last arr. to the collection.
            }
        }
        return polylineOptionsArrayList;
    }

    private int getColorForActivityType(RunningActivityLocation runningActivityLocation){

        String activityType = runningActivityLocation.getActivityType();
        int activityStatus = runningActivityLocation.getRunningActivityLocationStatus();

        int color;
        // Each of the five known types has a normal and a paused color resource.
        if (activityType.equalsIgnoreCase("Warmup") && activityStatus == runningActivityLocationStatusPaused)
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_warmup_paused);
        else if (activityType.equalsIgnoreCase("Warmup"))
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_warmup);
        else if (activityType.equalsIgnoreCase("Run") && activityStatus == runningActivityLocationStatusPaused)
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_run_paused);
        else if (activityType.equalsIgnoreCase("Run"))
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_run);
        else if (activityType.equalsIgnoreCase("FastRun") && activityStatus == runningActivityLocationStatusPaused)
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_run_faster_paused);
        else if (activityType.equalsIgnoreCase("FastRun"))
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_run_faster);
        else if (activityType.equalsIgnoreCase("Walk") && activityStatus == runningActivityLocationStatusPaused)
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_walk_paused);
        else if (activityType.equalsIgnoreCase("Walk"))
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_walk);
        else if (activityType.equalsIgnoreCase("Cooldown") && activityStatus == runningActivityLocationStatusPaused)
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_cooldown_paused);
        else if (activityType.equalsIgnoreCase("Cooldown"))
            color = ContextCompat.getColor(FitnessApplication.getContext(), R.color.map_course_line_cooldown);
        else // should not happen
            color = 0;

        return color;
    }

    private double calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        // Spherical law of cosines: the cosine of the central angle between the two points.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can push the value slightly above 1 for identical points, where acos would
        // return NaN; the clamp gives 0 instead.
        dist = Math.acos(Math.min(1.0, dist));
        dist = rad2deg(dist);
        // 60 nautical miles per degree of arc, times 1.1515 statute miles per nautical mile.
        // Example: 0.001° of latitude gives about 0.0691 miles, which is 0.111 km.
        dist = dist * 60 * 1.1515;
        // K gives kilometers and M nautical miles; any other unit returns statute miles.
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("M")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    public double roundTotalKilometers(double kmTotal) {

        // Rounds to two decimals with half-up rounding: 1.236 becomes 124 hundredths, which is
        // 1.24.
        return Math.round(kmTotal * 100.0) / 100.0;
    }

    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            // Fixes go to the delegate as they arrive; this listener neither stores them in
            // mRunningActivityLocationArray nor assigns a status.
            if (location != null) {

                dataListener.notifyToRunningActivity(location);
            }
        }
    }

    /**
     * Implemented by the screen that records the activity; isActivityPaused decides whether
     * statusForLocation returns the paused code.
     */
    public interface GPSManagerCallbacksListener {
        void notifyToRunningActivity(Location location);
        boolean isActivityPaused ();
    }
}
