package com.ralvebex.android.api.data;

/**
 * A location the user saved by name. The coordinates start at 0 until a saved pair is read.
 */
public class RalveBexLocation
{
    public String location = "";
    public double latitude;
    public double longitude;
}
