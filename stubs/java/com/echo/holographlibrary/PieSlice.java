/*
 * Stand-in for HoloGraphLibrary's PieSlice, which no registry here serves: one slice of the
 * stand-in PieGraph.
 */
package com.echo.holographlibrary;

/**
 * A coloured slice whose share of the ring follows its value. PieGraph.animateToGoalValues moves
 * the value to the goal value.
 */
public class PieSlice {

    private int mColor;
    private float mValue;
    private float mGoalValue;
    private boolean mNeedsPointing;

    public void setColor(int color) {
        mColor = color;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public void setGoalValue(float goalValue) {
        mGoalValue = goalValue;
    }

    /**
     * Marks the slice that the graph points at.
     */
    public void setNeedsPointing(boolean needsPointing) {
        mNeedsPointing = needsPointing;
    }

    int getColor() {
        return mColor;
    }

    float getValue() {
        return mValue;
    }

    float getGoalValue() {
        return mGoalValue;
    }

    boolean getNeedsPointing() {
        return mNeedsPointing;
    }
}
