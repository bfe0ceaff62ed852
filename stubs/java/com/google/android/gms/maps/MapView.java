/*
 * Stand-in for Google Maps for Android's MapView. The served Maps library is AndroidX-based and
 * clashes with the support library this app is built on, so this small replacement is used. It is
 * a plain view that draws no map, only the markers of its in-memory GoogleMap and their info
 * windows; a tap reaches the markers and a drag pans the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private GoogleMap mMap;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
    }

    /**
     * Hands the map to the callback on the main thread, after the current message, as the real
     * view does once its map is loaded. Nothing is handed on after onDestroy.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        onCreate(null);
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap == map) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /* The in-memory map has no tiles, threads or caches, so resuming, pausing and low memory
       leave it as it is. */

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMap != null) {
            mMap.destroy();
            mMap = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMap != null) {
            mMap.layoutInfoWindow();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap != null) {
            mMap.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    mMap.onDrag(x - mLastX, y - mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.onTap(x, y);
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }
}
