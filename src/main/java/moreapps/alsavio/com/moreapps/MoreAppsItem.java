package moreapps.alsavio.com.moreapps;

/**
 * One app of the more-apps feed: its ids, the icon and content image paths (relative to the image
 * URL prefix), the link it opens and its optional upsell badge.
 */
public class MoreAppsItem {

    private String appID;
    private String packageName;
    private String iconURL;
    private String contentURL;
    private String link;
    /**
     * This is boxed so that a missing key stays null; isWebLink reads null as false.
     */
    private Boolean isWebLink;
    /**
     * This is left null unless set, because the badge is optional. It is package-private, so code
     * in this package can read and set it directly.
     */
    AppUpsell upsell;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * A feed entry without the web-link key leaves the flag null, which counts as an app entry.
     */
    public boolean isWebLink() {
        return isWebLink != null && isWebLink;
    }

    public void setIsWebLink(Boolean isWebLink) {
        this.isWebLink = isWebLink;
    }

    public AppUpsell getUpsell() {
        return upsell;
    }

    public void setUpsell(AppUpsell upsell) {
        this.upsell = upsell;
    }
}
