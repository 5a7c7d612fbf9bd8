/*
 * Holds fixed label strings for a photo-picking dialog: title, camera, gallery, cancel and
 * file-select options.
 */
package com.cynolix.yaye.lazyloading;

public class ImageSelectDialogConstants {

    public static final String ADD_PHOTO = "Add Photo !";

    public static final String TAKE_PHOTO = "Take Photo";

    public static final String CHOOSE_FROM_GALLERY = "Choose from gallery";

    public static final String CANCEL = "Cancel";

    public static final String SELECT_FILE = "Select File";

}
