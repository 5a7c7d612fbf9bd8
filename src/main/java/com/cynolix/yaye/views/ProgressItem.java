/*
 * Plain holder pairing a progress share with the colour drawn for it.
 */
package com.cynolix.yaye.views;

public class ProgressItem {
    public float progressItemPercentage;
    public int color;
}
