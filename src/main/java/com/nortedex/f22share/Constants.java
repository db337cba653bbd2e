/*
 * Shared constants: string keys prefixed with the package name, two double thresholds and one
 * integer request code, all public static final so other classes read them directly.
 */
package com.nortedex.f22share;

public class Constants {

	public static final String EXTRA_CATEGORY = "com.nortedex.f22share.EXTRA_CATEGORY";
	public static final String EXTRA_PARAMS_OBJECT = "com.nortedex.f22share.EXTRA_PARAMS_OBJECT";
	public static final String EXTRA_FILE_PROPERTIES = "com.nortedex.f22share.EXTRA_FILE_PROPERTIES";
	public static final String EXTRA_IMAGE_CACHE_PATH = "com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH";
	public static final String EXTRA_ELEMENT_ID = "com.nortedex.f22share.EXTRA_ELEMENT_ID";
	public static final String EXTRA_STAT_ID = "com.nortedex.f22share.EXTRA_STAT_ID";
	public static final String EXTRA_CAPTION = "com.nortedex.f22share.EXTRA_CAPTION";
    public static final String EXTRA_SHARE_ORIGIN_NAME = "com.nortedex.f22share.EXTRA_SHARE_ORIGIN_NAME";
    public static final String EXTRA_SHARE_ORIGIN_IDENTIFIER = "com.nortedex.f22share.EXTRA_SHARE_ORIGIN_IDENTIFIER";
    public static final String EXTRA_APP_IDENTIFIER = "com.nortedex.f22share.EXTRA_APP_IDENTIFIER";
    public static final String EXTRA_SHARE_CATEGORY_IDENTIFIER = "com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER";
    public static final String EXTRA_IS_DIRECT_SHARE = "com.nortedex.f22share.EXTRA_IS_DIRECT_SHARE";

	public static final double MINIMUM_WEIGHT_REQUIREMENT = 0.1;
	public static final double MINIMUM_DISTANCE_REQUIREMENT = 0.1;

    /**
     * Unlike the keys above, this one ends in a lowercase suffix, so it does not follow the EXTRA_
     * naming pattern of the others.
     */
    public static final String EXTRA_APPS_TO_SHARE_WITH = "com.nortedex.f22share.apps_to_share_with";

    /**
     * 0x22A is 554 in decimal, so a result handler comparing request codes sees that value.
     */
    public static final int REQUEST_SHARE_KIT_ACTIVITIES_CLOSE = 0x22A;
}
