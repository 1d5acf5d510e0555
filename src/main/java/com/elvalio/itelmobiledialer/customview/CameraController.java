package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;

/**
 * The video call's camera: opens it, sets the preview size and display, turns the preview with the
 * screen and hands each preview frame (NV21) to the encoder. One camera is open at a time.
 */
public class CameraController {

    private static Camera camera;

    private final Context context;
    private SurfaceHolder holder;
    private Encoder encoder;

    public CameraController(Context context) {
        this.context = context;
    }

    public static boolean isCameraOpened() {
        return camera != null;
    }

    /** Whether a camera faces this way (Camera.CameraInfo.CAMERA_FACING_*). */
    public static boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return true;
        }
        return false;
    }

    public boolean openCamera(int id) {
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            return false;
        }
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        turn(rotation);
        return true;
    }

    /** False when the camera refuses the size. */
    public boolean setPreviewSize(int width, int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
        camera.setPreviewCallback(encoder);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        this.holder = holder;
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

    /** Stops the preview and closes the camera. */
    public void releaseCamera() {
        if (camera == null)
            return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Goes over to the other camera with the same size, surface and encoder. */
    public void switchCamera(int width, int height) {
        releaseCamera();
        VideoCallFrameActivity.cameraId = 1 - VideoCallFrameActivity.cameraId;
        if (!openCamera(VideoCallFrameActivity.cameraId))
            return;
        setPreviewSize(width, height);
        try {
            setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setEncoder(encoder);
        startPreview();
    }

    /** The screen has turned (Surface.ROTATION_*): the preview turns with it. */
    public void updateRotation(int rotation, int width, int height) {
        camera.stopPreview();
        turn(rotation);
        setPreviewSize(width, height);
        camera.startPreview();
    }

    /**
     * Turns the preview upright for the screen's rotation. A sent frame keeps the camera's shape, so
     * it is turned only by 180 degrees; a quarter turn is left to the other side.
     */
    private void turn(int rotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(VideoCallFrameActivity.cameraId, info);
        int degrees = rotation * 90;
        int turn;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            turn = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - turn) % 360);
        } else {
            turn = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(turn);
        }
        ColorFormatAndRotationHandler.setRotation(turn == 180 ? 180 : 0);
    }
}
