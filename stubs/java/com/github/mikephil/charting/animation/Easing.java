/*
 * Stand-in for the pie chart library's Easing (the chart library is no package registry's): only
 * the easing option that the app names.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
