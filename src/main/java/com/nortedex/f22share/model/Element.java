/*
 * Holds one selectable element: its integer id and the path string of its thumbnail, set and read
 * through plain accessors.
 */
package com.nortedex.f22share.model;

public class Element {

    private int elementID;
    private String pathToThumbnail;

    public int getElementID() {
        return this.elementID;
    }

    public void setElementID(int elementID) {
        this.elementID = elementID;
    }

    public String getPathToThumbnail() {
        return this.pathToThumbnail;
    }

    public void setPathToThumbnail(String pathToThumbnail) {
        this.pathToThumbnail = pathToThumbnail;
    }


}
