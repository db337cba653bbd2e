/*
 * Declares the settings a host supplies: a Facebook share type given as one of two constants,
 * location-category visibility and Flickr strings.
 */
package com.nortedex.f22share.callbacks;

public interface ConfigurationFetcherDelegate {

	String FacebookShareType_Native 	= "FacebookShareType_Native";
	String FacebookShareType_SDK 		= "FacebookShareType_SDK";

	String getFacebookShareType();

	boolean shouldShowLocationCategory();

	String getFlickrUserInfoGetString();

	String getFlickrQueryUrl();
}
