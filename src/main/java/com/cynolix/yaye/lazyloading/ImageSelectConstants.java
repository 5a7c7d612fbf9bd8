package com.cynolix.yaye.lazyloading;

/**
 * Constants used for request camera and select file.
 */
public class ImageSelectConstants {

    /**
     * Distinct values let a result handler tell the camera apart from file selection.
     */
    public final static int REQUEST_CAMERA = 1;

    public final static int SELECT_FILE = 2;

}
