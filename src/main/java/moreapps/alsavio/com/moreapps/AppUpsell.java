package moreapps.alsavio.com.moreapps;

/**
 * The badge an app of the more-apps feed carries: a counter that the server raises to show the
 * badge again, the badge text, and a switch that hides it.
 */
public class AppUpsell {

    private int counter;
    private String text;
    /**
     * This is boxed so that a missing key stays null instead of false; isAbort reads null as
     * false.
     */
    private Boolean abort;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A feed entry without the disable key leaves abort null, which counts as not aborted.
     */
    public boolean isAbort() {
        return abort != null && abort;
    }

    public void setAbort(Boolean abort) {
        this.abort = abort;
    }
}
