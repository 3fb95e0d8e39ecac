// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
// The map is SupportMapFragment's plain area, with no tiles. It keeps its camera and reports every
// camera move to the camera listener; a drag across the area moves the camera, as on the real map.
// Each marker is a small red square at its place; a tap on it calls the marker listener. Long
// clicks, info windows and marker drags never happen here, so those listeners are not kept.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private final FrameLayout area;
    private final float density;
    private float lastX, lastY;

    GoogleMap(FrameLayout area) {
        this.area = area;
        density = area.getResources().getDisplayMetrics().density;
        area.setOnTouchListener((view, event) -> drag(event));
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the move is reported to the camera listener on the main thread. */
    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    /** Like moveCamera (there is no animation); callback, if given, hears onFinish after the report. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    /** Shows the marker as a small red square; a tap on it calls the marker listener. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        int size = Math.round(16 * density);
        View shape = new View(area.getContext());
        shape.setBackgroundColor(0xFFD32F2F);
        shape.setTag(marker);
        shape.setOnClickListener(view -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        area.addView(shape, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        placeMarkers();
        return marker;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    private void move(CameraUpdate update, final CancelableCallback callback) {
        final CameraPosition moved = update.applyTo(camera);
        camera = moved;
        placeMarkers();
        // Posted, as on the real map, so a listener set right after the move still hears it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(moved);
                if (callback != null) callback.onFinish();
            }
        });
    }

    /** The content follows the finger; the camera's new target is reported when the drag ends. */
    private boolean drag(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            double[] target = toWorld(camera.target, camera.zoom);
            camera = new CameraPosition(fromWorld(target[0] - (event.getX() - lastX) / density,
                    target[1] - (event.getY() - lastY) / density, camera.zoom), camera.zoom);
            placeMarkers();
        }
        if (action == MotionEvent.ACTION_UP) move(CameraUpdateFactory.newLatLng(camera.target), null);
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Each marker's shape sits as far from the area's centre as its point is from the camera's target. */
    private void placeMarkers() {
        double[] target = toWorld(camera.target, camera.zoom);
        for (int i = 0; i < area.getChildCount(); i++) {
            View shape = area.getChildAt(i);
            if (!(shape.getTag() instanceof Marker)) continue;
            double[] point = toWorld(((Marker) shape.getTag()).getPosition(), camera.zoom);
            shape.setTranslationX((float) ((point[0] - target[0]) * density));
            shape.setTranslationY((float) ((point[1] - target[1]) * density));
        }
    }

    /** The point's place in dp on the Mercator world, which is 256 * 2^zoom dp wide and high. */
    private static double[] toWorld(LatLng point, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude / 360 + 0.5) * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static LatLng fromWorld(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), (x / size - 0.5) * 360);
    }
}
