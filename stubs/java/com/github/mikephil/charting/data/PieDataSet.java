/*
 * Stand-in for the pie chart library's PieDataSet: the slices of one chart and the colours they
 * are drawn in, taken in turn.
 */
package com.github.mikephil.charting.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** The colour of slice i; the colours repeat when there are fewer of them than slices. */
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Colours given as colour resource ids, resolved with the context. */
    public void setColors(int[] colorResources, Context context) {
        colors.clear();
        for (int id : colorResources) {
            colors.add(ContextCompat.getColor(context, id));
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** The text colour comes from PieData, as the last one set there wins in the app. */
    public void setValueTextColor(int color) {
    }

    /** The gap between slices, in degrees here. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    /** Slices are not highlighted by this stand-in, so there is nothing to shift. */
    public void setSelectionShift(float shift) {
    }
}
