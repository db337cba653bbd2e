package com.nortedex.f22share.flickr;

/**
 * One photo found near the user: its owner and URL from the photo search, the owner's names and
 * profile link from the user-info lookup (filled in by FlickrPhotosFetcher).
 */
public class FlickrPhoto {

    /**
     * The fields are package-private and have no setters, so only code in this package fills them.
     * The name and profile fields stay null until the user-info lookup has run.
     */
    String user_id;
    String photoUrl;
    String username;
    String realName;
    String profile_url;

    public String getUser_id() {
        return user_id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getRealName() {
        return realName;
    }

    public String getProfile_url() {
        return profile_url;
    }
}
