/*
 * Stand-in for Google Maps for Android's GoogleMap. The served Maps library is AndroidX-based and
 * clashes with the support library this app is built on, so this small replacement is used. It
 * draws no map: it keeps its markers and camera in memory, draws the marker icons on the MapView,
 * shows info windows as views inside it, and passes taps and drags on to the app's listeners.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Side of an icon that has no size of its own, in dp. */
    private static final int DEFAULT_ICON_DP = 32;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MapMarker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mCameraChangePending;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    private MapMarker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * A marker of this map, drawn with its icon.
     */
    private final class MapMarker extends Marker {
        final BitmapDescriptor mIcon;

        MapMarker(MarkerOptions options) {
            super(options);
            mIcon = options.getIcon();
        }

        @Override
        public void showInfoWindow() {
            if (mMarkers.contains(this)) {
                openInfoWindow(this);
            }
        }

        @Override
        public void remove() {
            if (mInfoWindowMarker == this) {
                closeInfoWindow();
            }
            mMarkers.remove(this);
            mMapView.invalidate();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The stand-in shows no location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(options);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    /**
     * Removes every marker and closes the info window. Listeners, adapter and camera stay.
     */
    public void clear() {
        closeInfoWindow();
        mMarkers.clear();
        mMapView.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, getViewWidth(), getViewHeight(), getDensity());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.mMove.apply(this));
    }

    /**
     * Moves at once: the stand-in has nothing to animate. The camera listener hears of it, as of
     * every move, once the current message is done.
     */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.mMove.apply(this));
    }

    private void setCamera(CameraPosition position) {
        mCameraPosition = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        mMapView.invalidate();
        mMapView.requestLayout();

        // Moves made in one go (a fit followed by a re-centre) reach the listener as one change,
        // with the final position.
        if (!mCameraChangePending) {
            mCameraChangePending = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraChangePending = false;
                    if (mOnCameraChangeListener != null) {
                        mOnCameraChangeListener.onCameraChange(mCameraPosition);
                    }
                }
            });
        }
    }

    private void openInfoWindow(final MapMarker marker) {
        closeInfoWindow();

        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(mMapView.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(mMapView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * getDensity());
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }

        // The window is one picture on the real map, so a click anywhere on it is a click on the
        // window.
        setClickListener(window, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setClickListener(((ViewGroup) view).getChildAt(i), listener);
            }
        }
    }

    private void closeInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    /* The map view's side */

    int getViewWidth() {
        return mMapView.getWidth();
    }

    int getViewHeight() {
        return mMapView.getHeight();
    }

    float getDensity() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    /**
     * Where a marker's icon sits: its bottom centre on the marker's point.
     */
    private Rect iconBounds(MapMarker marker, Projection projection, Drawable icon) {
        PointF point = projection.toScreen(marker.getPosition());
        int defaultSize = Math.round(DEFAULT_ICON_DP * getDensity());
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : defaultSize;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : defaultSize;
        int left = Math.round(point.x - width / 2f);
        int bottom = Math.round(point.y);
        return new Rect(left, bottom - height, left + width, bottom);
    }

    private Drawable icon(MapMarker marker) {
        if (marker.mIcon != null) {
            return marker.mIcon.toDrawable(mMapView.getContext());
        }
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        return dot;
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (MapMarker marker : mMarkers) {
            Drawable icon = icon(marker);
            icon.setBounds(iconBounds(marker, projection, icon));
            icon.draw(canvas);
        }
    }

    /**
     * Puts the open info window above its marker's icon.
     */
    void layoutInfoWindow() {
        if (mInfoWindow == null) {
            return;
        }
        Rect icon = iconBounds(mInfoWindowMarker, getProjection(), icon(mInfoWindowMarker));
        int width = mInfoWindow.getMeasuredWidth();
        int height = mInfoWindow.getMeasuredHeight();
        int left = icon.centerX() - width / 2;
        mInfoWindow.layout(left, icon.top - height, left + width, icon.top);
    }

    /**
     * A tap on the view: on a marker's icon (the topmost one) it is a marker click, which unless
     * the app's listener takes it opens the marker's window and centres the camera on it.
     * Elsewhere it closes the window.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            MapMarker marker = mMarkers.get(i);
            if (iconBounds(marker, projection, icon(marker)).contains(Math.round(x), Math.round(y))) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        closeInfoWindow();
    }

    /**
     * A drag: the map follows the finger, unless gestures are off.
     */
    void onDrag(float dx, float dy) {
        if (!mUiSettings.areGesturesEnabled()) {
            return;
        }
        LatLng target = getProjection().fromScreen(getViewWidth() / 2f - dx, getViewHeight() / 2f - dy);
        setCamera(new CameraPosition(target, mCameraPosition.zoom));
    }

    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        closeInfoWindow();
        mMarkers.clear();
    }
}
