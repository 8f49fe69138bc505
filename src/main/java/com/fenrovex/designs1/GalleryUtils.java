package com.fenrovex.designs1;

/**
 * Marker object for the "Gallery" tile on the home screen; MainActivityAdapter compares its class.
 */
public class GalleryUtils {

    public GalleryUtils() {
    }
}
