package com.ad.imageloader;

/**
 * Enum of possible cache types.
 *
 */
public abstract class CacheType {
    /** 
     * Used for storing cached bitmap as STRONG reference. 
     */
    public final static int    HARD_REFERENCE = 0;
    /** 
     * Used for storing cached bitmap as SOFT reference.
     */
    public final static int    SOFT_REFERENCE = 1;
}
