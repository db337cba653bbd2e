/*
 * Fetches up to ten Flickr photos near a location, fills in each photo owner's profile details,
 * and hands the result to a listener on the main thread. getPhotosAsync resets the shared state
 * and starts one background thread that reverse-geocodes the point (setting cityName), runs the
 * search and parses the results into flickrPhotos. That thread then starts one more thread per
 * distinct owner; each one fetches and parses that owner's info into userInfoArray and reports
 * through the synchronized checkIfDone. When the count of finished lookups equals the number of
 * owners, the finishing thread merges the info into the photos, drops those lacking profile
 * details, and posts them with cityName through the handler.
 */
package com.nortedex.f22share.flickr;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.nortedex.f22share.activities.ShareKit;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlickrPhotosFetcher {

    private static final String FLICKR_QUERY_URL = "https://api.flickr.com/services/rest/";
    private static final String FLICKR_PREFIX_API_KEY = "&api_key=";
    private static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
    private static final String FLICKR_PREFIX_TAG = "&tags=";
    private static final String FLICKR_TAG_LIST = "city%2C+landmark%2C+scenery";
    private static final String FLICKR_TAG_MODE = "&tag_mode=any";
    private static final String FLICKR_TEXT = "&text=outdoor";
    private static final String FLICKR_LICENSE = "&license=5";
    private static final String FLICKR_SORT = "&sort=interestingness-desc";
    private static final String FLICKR_SAFE_SEARCH = "&safe_search=1";
    private static final String FLICKR_QUERY_FORMAT = "&format=json&nojsoncallback=1";
    private static final String FLICKR_QUERY_METHOD_GET_USER_PROFILE = "?method=flickr.people.getInfo";
    private static final String FLICKR_PREFIX_USER_ID = "&user_id=";
    private static final String FLICKR_QUERY_METHOD_SEARCH = "?method=flickr.photos.search";
    private static final String FLICKR_LAT = "&lat=";
    private static final String FLICKR_LON = "&lon=";
    private static final String FLICKR_PRIVACY_FILTER = "&privacy_filter=1";
    private static final String FLICKR_ACCURACY = "&accuracy=11";
    /**
     * Upper bound on the search results parsed into flickrPhotos, and so on the number of owner
     * lookups.
     */
    private static final int MAX_IMAGES_COUNT = 10;

    /**
     * Latitude and longitude are not part of this URL; queryPhotos appends them to it or to the
     * configured URL.
     */
    private final String getDefaultSearchURL() {
        return FLICKR_QUERY_URL +
                FLICKR_QUERY_METHOD_SEARCH +
                FLICKR_PREFIX_API_KEY +
                FLICKR_API_KEY +
                FLICKR_PREFIX_TAG +
                FLICKR_TAG_LIST +
                FLICKR_TAG_MODE +
                FLICKR_TEXT +
                FLICKR_LICENSE +
                FLICKR_SORT +
                FLICKR_PRIVACY_FILTER +
                FLICKR_ACCURACY +
                FLICKR_SAFE_SEARCH +
                FLICKR_QUERY_FORMAT;
    }

    /**
     * Ends with the user_id prefix, so queryUserInfo only has to append the ID.
     */
    private final String getDefaultUserProfileURL() {
        return FLICKR_QUERY_URL +
                FLICKR_QUERY_METHOD_GET_USER_PROFILE +
                FLICKR_PREFIX_API_KEY +
                FLICKR_API_KEY +
                FLICKR_QUERY_FORMAT +
                FLICKR_PREFIX_USER_ID;
    }

    private interface ThreadCallback {
        void done();
    }

    /**
     * Posted to the main-looper handler so the listener runs on the UI thread; photos is null when
     * the search produced no owners. The callback field is read when run executes, so a listener
     * set later still receives the result, and a null listener drops it.
     */
    private class RunOnUi implements Runnable{

        ArrayList<FlickrPhoto> photos;

        RunOnUi(ArrayList<FlickrPhoto> photos) {
            this.photos = photos;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.completed(cityName, photos);
            }
        }
    }

    private class FetchPhotosThread implements Runnable{

        ThreadCallback callback;

        FetchPhotosThread(@NonNull ThreadCallback callback) {
            this.callback = callback;
        }

        /**
         * The steps run one after another on a single background thread. A failed geocode returns
         * null, which makes queryPhotos return null and parsing do nothing, yet done still fires
         * and initiateQueryTasks sees an empty list.
         */
        @Override
        public void run() {
            Log.d("Flickr_fetch", "photos_fetch_thread_run");
            LatLng cityNameAfterResolve = getCityNameFromLatLng(userLocation);
            String flickrJson = queryPhotos(cityNameAfterResolve);
            parsePhotosJsonToList(flickrJson);
            callback.done();
        }
    }

    private class FetchUserInfo implements Runnable {

        String userID;
        ThreadCallback callback;

        FetchUserInfo(String userID, ThreadCallback callback) {
            this.userID = userID;
            this.callback = callback;
        }


        /**
         * done is called even when the query or the parse yields nothing, so checkIfDone still
         * counts this owner and the total can reach maxThreads.
         */
        @Override
        public void run() {
            Log.d("Flickr_fetch", "user_info_thread_run");
            String userInfoJson = queryUserInfo(userID);
            parseUserInfoJson(userInfoJson);
            callback.done();
        }
    }

    private class UserInfo
    {
        String ownedID;
        String realname;
        String profileurl;
        String username;
    }

    private Context context;

    public interface FlickrFetchCallback {
        void completed(String cityName, ArrayList<FlickrPhoto> flickrPhotos);
    }

    private LatLng userLocation;
    private FlickrFetchCallback callback;
    /**
     * Bound to the main looper no matter which thread creates the fetcher.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * taskCount counts finished owner lookups and maxThreads holds the number started; checkIfDone
     * compares the two.
     */
    private int taskCount = 0;
    private int maxThreads = 0;
    /**
     * Set by the geocode step on the photo thread and read later by RunOnUi on the main thread.
     */
    private String cityName;
    private ArrayList<FlickrPhoto> flickrPhotos = new ArrayList<>();
    /**
     * Filled by several user-info threads at once, so every add and clear locks on the list
     * itself.
     */
    private ArrayList<UserInfo> userInfoArray = new ArrayList<>();

    public FlickrPhotosFetcher(Context context, @NonNull LatLng userLocation) {
        this.context = context;
        this.userLocation = userLocation;
    }

    public void setCallback(FlickrFetchCallback callback) {
        this.callback = callback;
    }

    /**
     * Locks on this, the same monitor checkIfDone already holds, so the nested call re-enters
     * without blocking.
     */
    private synchronized void increaseTaskCount()
    {
        ++taskCount;
    }

    private void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Returns at once, and results arrive only through the callback. The lists are cleared before
     * the new thread starts, so each fetch begins from empty state.
     */
    public void getPhotosAsync() {

        // reset the counters before each query
        taskCount = 0;
        setMaxThreads(0);
        flickrPhotos.clear();
        synchronized (userInfoArray) {
            userInfoArray.clear();
        }

        Thread photoFetchThread = new Thread(new FetchPhotosThread(new ThreadCallback() {
            @Override
            public void done() {
                initiateQueryTasks();
            }
        }));

        photoFetchThread.start();
    }

    // method called by photos fetch thread
    private void initiateQueryTasks() {
        // The TreeSet removes duplicate owners, so each owner is queried once even if they took
        // several of the photos; for example, owners A, B, A give two lookups.
        TreeSet<String> ownerIDs = new TreeSet<>();
        int i;
        for (i = 0; i < flickrPhotos.size(); i++) {
            FlickrPhoto currentPhoto = flickrPhotos.get(i);
            ownerIDs.add(currentPhoto.getUser_id());
        }

        // Set before any user-info thread starts, so no thread can reach checkIfDone with a stale
        // target.
        setMaxThreads(ownerIDs.size());

        ArrayList<String> ownerIDList = new ArrayList<>();
        ownerIDList.addAll(ownerIDs);

        // if there is no photo, return with null
        if(ownerIDs.size() == 0) {
            handler.post(new RunOnUi(null));
        }

        for (i = 0; i < ownerIDList.size(); i++) {
            final String curentUserId = ownerIDList.get(i);
            Thread userInfoFetchThread = new Thread(new FetchUserInfo(curentUserId, new ThreadCallback() {
                @Override
                public void done() {
                    checkIfDone();
                }
            }));

            userInfoFetchThread.start();
        }
    }

    // method called by user_info_fetch thread
    private synchronized void checkIfDone() {
        increaseTaskCount();
        // The last lookup to finish, on whichever thread it runs, performs the merge; for example,
        // with 3 owners the third call sees 3 == 3.
        if (taskCount == maxThreads) {
            applyInfoToPhotosAndNotify();
        }
    }

    // method called by user_info_fetch thread when all queries have been executed
    private void applyInfoToPhotosAndNotify() {
        // For each owner's info, copies the names and profile URL onto every photo with that
        // owner; info whose ownedID is null matches no photo because equals(null) is false.
        for(int i = 0; i < userInfoArray.size(); i++) {
            UserInfo currentUserInfo = userInfoArray.get(i);
            for (FlickrPhoto currentPhoto : flickrPhotos) {
                if (currentPhoto.getUser_id().equals(currentUserInfo.ownedID)) {
                    currentPhoto.username = currentUserInfo.username;
                    currentPhoto.realName = currentUserInfo.realname;
                    currentPhoto.profile_url = currentUserInfo.profileurl;
                }
            }
        }

        // send the valid photos
        ArrayList<FlickrPhoto> validPhotos = new ArrayList<>();
        for (FlickrPhoto currentFlickrPhoto : flickrPhotos) {
            // Keeps a photo only if it has a profile URL plus a real name or a username; for
            // example, an empty real name with a username set passes, while a photo whose owner
            // lookup failed keeps null fields and is dropped.
            if((!TextUtils.isEmpty(currentFlickrPhoto.getProfile_url())) &&
                    ((!TextUtils.isEmpty(currentFlickrPhoto.getRealName())) ||
                            (!TextUtils.isEmpty(currentFlickrPhoto.getUsername())))) {
                validPhotos.add(currentFlickrPhoto);
            }
        }

        // publish back the result of the query
        handler.post(new RunOnUi(validPhotos));
    }

    private LatLng getCityNameFromLatLng(LatLng point) {
        // The Geocoder lookup blocks, so it runs here on the photo thread rather than on the main
        // thread.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            // Returns the same point only when at least one address is found, storing that
            // address's locality, which may itself be null, in cityName. No address or an
            // IOException returns null, which then makes the search skip the network call.
            if (addresses != null && addresses.size() > 0) {
                cityName = addresses.get(0).getLocality();
                return point;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String queryPhotos(LatLng location) {
        String jsonResult = null;

        if(location == null) {
            return null;
        }

        String URLAddress;
        // A configured query URL replaces the default search URL entirely, yet latitude and
        // longitude are still appended, so it has to accept trailing parameters.
        if ((null != ShareKit.getConfigurationFetcherDelegate()) && null != ShareKit.getConfigurationFetcherDelegate().getFlickrQueryUrl()) {
            URLAddress = ShareKit.getConfigurationFetcherDelegate().getFlickrQueryUrl();
        } else {
            URLAddress = getDefaultSearchURL();
        }
        URLAddress += FLICKR_LAT + String.valueOf(location.latitude) +
                FLICKR_LON + String.valueOf(location.longitude);
        try {
            URL request = new URL(URLAddress);
            HttpURLConnection urlConnection = (HttpURLConnection) request.openConnection();
            // Redirects are not followed, so any 3xx response, like every other non-200 code,
            // leaves the result null.
            urlConnection.setInstanceFollowRedirects( false );
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream responseIS = urlConnection.getInputStream();
                InputStreamReader responseISR = new InputStreamReader(responseIS);
                BufferedReader responseBR = new BufferedReader(responseISR);
                StringBuilder result = new StringBuilder();
                String line = "";
                // Lines are joined back together with newlines, which the JSON parser ignores as
                // whitespace.
                while( (line = responseBR.readLine()) != null ) {
                    result.append(line).append("\n");
                }
                jsonResult = result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    private String queryUserInfo(String userID) {
        String jsonResult = null;
        StringBuilder userInfoUrlBuilder = new StringBuilder();

        // A configured string gets the user_id prefix appended here, while the default URL already
        // ends with it.
        if ((null != ShareKit.getConfigurationFetcherDelegate()) && ShareKit.getConfigurationFetcherDelegate().getFlickrUserInfoGetString() != null) {
            userInfoUrlBuilder.append(ShareKit.getConfigurationFetcherDelegate().getFlickrUserInfoGetString());
            userInfoUrlBuilder.append(FLICKR_PREFIX_USER_ID);
        } else {
            userInfoUrlBuilder.append(getDefaultUserProfileURL());
        }

        userInfoUrlBuilder.append(userID);

        final String userInfoURL = userInfoUrlBuilder.toString();

        try {
            URL request = new URL(userInfoURL);
            HttpURLConnection urlConnection = (HttpURLConnection) request.openConnection();
            urlConnection.setInstanceFollowRedirects( false );
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream responseIS = urlConnection.getInputStream();
                InputStreamReader responseISR = new InputStreamReader(responseIS);
                BufferedReader responseBR = new BufferedReader(responseISR);
                StringBuilder result = new StringBuilder();
                String line;
                while( (line = responseBR.readLine()) != null ) {
                    result.append(line).append("\n");
                }
                jsonResult = result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonResult;
    }



    private void parsePhotosJsonToList(String jsonString) {
        if(jsonString != null) {
            int MAX_AVAIL_PHOTOS = MAX_IMAGES_COUNT;
            try {
                JSONObject parent = new JSONObject(jsonString);
                JSONArray photos = parent.getJSONObject("photos").getJSONArray("photo");
                // Caps the loop at MAX_IMAGES_COUNT; for example, 25 results give 10 iterations
                // and 4 results give 4.
                if(photos.length() > MAX_IMAGES_COUNT) {
                    MAX_AVAIL_PHOTOS = MAX_IMAGES_COUNT;
                } else {
                    MAX_AVAIL_PHOTOS = photos.length();
                }

                for (int i= 0; i < MAX_AVAIL_PHOTOS; i++) {
                    JSONObject jsonObject= photos.getJSONObject(i);
                    // Entries lacking secret or id are skipped, so fewer than ten photos can be
                    // added. A missing owner, server or farm throws, which ends the loop but keeps
                    // the photos already added.
                    if(jsonObject.has("secret") && jsonObject.has("id")) {
                        String id = jsonObject.getString("id");
                        String owner = jsonObject.getString("owner");
                        String secret = jsonObject.getString("secret");
                        String server = jsonObject.getString("server");
                        String farm = jsonObject.getString("farm");

                        // Assembled from the farm, server, id and secret of the search result.
                        String photoUrl = "https://farm" + farm + ".staticflickr.com/" + server + "/" + id + "_" + secret + "_b.jpg";
                        FlickrPhoto currentPhoto = new FlickrPhoto();
                        currentPhoto.user_id = owner;
                        currentPhoto.photoUrl = photoUrl;

                        flickrPhotos.add(currentPhoto);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void parseUserInfoJson(String jsonString) {
        if (jsonString != null) {
            try {
                UserInfo currentUserInfo = new UserInfo();
                JSONObject parent = new JSONObject(jsonString);
                // A response without a person object throws, and no entry is added; each inner
                // field is optional and stays null when absent.
                JSONObject photos = parent.getJSONObject("person");
                if(photos.has("id"))
                {
                    String id = photos.getString("id");
                    currentUserInfo.ownedID = id;
                }
                if(photos.has("username"))
                {
                    // Each name field is an object whose text sits under _content.
                    JSONObject name = photos.getJSONObject("username");
                    String username = name.getString("_content");
                    currentUserInfo.username = username;
                }
                if(photos.has("realname"))
                {
                    JSONObject realname = photos.getJSONObject("realname");
                    String name = realname.getString("_content");
                    currentUserInfo.realname = name;
                }
                if(photos.has("profileurl"))
                {
                    JSONObject profileurl = photos.getJSONObject("profileurl");
                    String url = profileurl.getString("_content");
                    currentUserInfo.profileurl = url;
                }
                // called from several user info threads at once
                synchronized (userInfoArray) {
                    userInfoArray.add(currentUserInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
