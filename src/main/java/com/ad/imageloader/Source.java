package com.ad.imageloader;

/**
 * Enum of possible source types used for load images.
 *
 */
public abstract class Source {
    /** Use for getting microThumb from gallery. */
    public static final int    GALLERY_MICRO_THUMB = 0;
    /** Use for getting miniThumb from gallery. */
    public static final int    GALLERY_MINI_THUMB  = 1;
    /** Use for getting image from URL. */
    public static final int    URL                 = 2;
    /** Use for getting URL image with updating. */
    public static final int    URL_UPDATE          = 3;
    /** Use for getting image from external SDCARD memory. */
    public static final int    SDCARD              = 4;
    /** Use for getting image from application assets. */
    public static final int    ASSET               = 5;
    /** Use for getting image from application resources. */
    public static final int    RESOURCE            = 6;
}
