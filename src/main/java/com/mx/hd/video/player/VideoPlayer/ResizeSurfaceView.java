/*
 * Sizes the surface only through its layout params, so it must already be attached to a parent.
 * adjustSize computes a fitted size, saveMinMaxVideoSize derives zoom bounds from it, and
 * zoomVideo steps the width within those bounds while keeping the fitted aspect ratio.
 * getZoomPercentage compares the current width with the fitted width.
 */
package com.mx.hd.video.player.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The video's surface, sized for "Fit Screen", "Crop" or "Stretch" and zoomed by pinching.
 */
public class ResizeSurfaceView extends SurfaceView {
    /**
     * Each pinch event changes the width by 5% of the fitted width.
     */
    private static final float ZOOM_STEP = 0.05f;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 3f;

    /**
     * Fitted size from the last adjustSize call, used as the base for zoom steps and for the
     * percentage.
     */
    private int fitWidth;
    private int fitHeight;
    /**
     * Width bounds from saveMinMaxVideoSize. A maxWidth of 0 means the bounds have not been saved
     * yet.
     */
    private int minWidth;
    private int maxWidth;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * "Fit Screen" shows the whole video inside the screen and "Crop" fills the screen, both
     * keeping the video's aspect ratio; "Stretch", or a video of unknown size, takes the screen's
     * size. The result is the size that the zoom percentage counts from.
     */
    public void adjustSize(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize) {
        if ("Stretch".equals(screenSize) || videoWidth <= 0 || videoHeight <= 0) {
            fitWidth = deviceWidth;
            fitHeight = deviceHeight;
        } else {
            // On a 1920x1080 screen, a 1280x1024 video gives scales 1.5 and about 1.05. Fit takes
            // about 1.05, giving roughly 1350x1080, while Crop takes 1.5, giving 1920x1536. Any
            // screen size other than "Crop" or "Stretch" fits.
            float widthScale = deviceWidth / (float) videoWidth;
            float heightScale = deviceHeight / (float) videoHeight;
            float scale = "Crop".equals(screenSize) ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            fitWidth = Math.round(videoWidth * scale);
            fitHeight = Math.round(videoHeight * scale);
        }
        setSize(fitWidth, fitHeight);
    }

    /**
     * Bounds the zoom to between half and three times the size set by adjustSize.
     */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        minWidth = Math.round(fitWidth * MIN_ZOOM);
        maxWidth = Math.round(fitWidth * MAX_ZOOM);
    }

    /**
     * "ZoomIn" grows and "ZoomOut" shrinks the surface by a step of the fitted size, within the
     * saved bounds, keeping its aspect ratio.
     */
    public void zoomVideo(int deviceWidth, int deviceHeight, int videoWidth, int videoHeight, String screenSize,
                          String pinchStatus) {
        // The first zoom, before any bounds exist, fits the surface and saves the bounds, so
        // stepping starts from the fitted size.
        if (maxWidth == 0) {
            adjustSize(deviceWidth, deviceHeight, videoWidth, videoHeight, screenSize);
            saveMinMaxVideoSize(videoWidth, videoHeight);
        }
        int step = Math.round(fitWidth * ZOOM_STEP);
        // Steps from the current layout width. With a fitted width of 1000 the step is 50, so
        // ZoomIn from 1000 gives 1050, and the height scales by fitHeight/fitWidth.
        int width = getLayoutParams().width + ("ZoomIn".equals(pinchStatus) ? step : -step);
        // For a fitted width of 1000, the width stays between 500 and 3000.
        width = Math.max(minWidth, Math.min(maxWidth, width));
        setSize(width, Math.round(width * fitHeight / (float) fitWidth));
    }

    /**
     * The current width against the fitted width, in percent.
     */
    public int getZoomPercentage() {
        // Before any adjustSize call this reports 100.
        return fitWidth == 0 ? 100 : Math.round(100f * getLayoutParams().width / fitWidth);
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
