/*
 * One choice in a collage tab: the thumbnail drawable that OptionAdapter shows, the drawable
 * resource to apply, an availability flag and a type label.
 */
package com.brivelio.photocollege.adapter;

public class CollageOption {

    private String type;
    private boolean available;
    private int thumbnail;
    private int resource;

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
