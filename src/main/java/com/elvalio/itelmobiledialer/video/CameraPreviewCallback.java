/*
 * Drives the local camera preview surface through its lifecycle. When the surface is created, it
 * opens a camera and sets the preview size, but only if the activity has no controller or the
 * camera is closed. It then has the activity build an encoder, attaches the encoder and the holder
 * to the controller, and starts the preview. Any failure in that chain finishes the activity. When
 * the surface is destroyed, it stops the preview and stops and releases the encoder. All state
 * passes through the activity's fields and its static cameraId and cameraPreview.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class CameraPreviewCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    CameraPreviewCallback(VideoCallFrameActivity videoCallFrameActivity) {
        activity = videoCallFrameActivity;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
        // Runs on every size change and keeps the preview surface's window above the activity
        // window, so it is drawn over the other SurfaceView on this screen.
        VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("encodingCallback", "surfaceCreated");
        // If a controller exists and its camera is open, that camera is reused and only the
        // encoder and preview steps below run again.
        if ((activity.cameraManager == null)
                || (!CameraController.isCameraOpened())) {
            activity.cameraManager = new CameraController(activity.getApplicationContext());
            if (CameraController.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                // Without a front camera, camera id 0 is used and the switch button is hidden,
                // because there is nothing to switch to.
                VideoCallFrameActivity.cameraId = 0;
                ((ImageView) activity.findViewById(R.id.cameraSwitchButton))
                        .setVisibility(View.GONE);
            }
            // Each failure finishes the activity and returns, so later steps never run against a
            // camera that is not ready.
            if (!activity.cameraManager.openCamera(VideoCallFrameActivity.cameraId)) {
                Log.e("Camera", "Failed to open camera");
                activity.finish();
                return;
            }
            if (!activity.cameraManager.setPreviewSize(activity.frameWidth,
                    activity.frameHeight)) {
                Log.e("Camera", "Failed to access camera");
                activity.finish();
                return;
            }
        }
        // A fresh encoder is built on every surface creation, even when the camera was reused.
        activity.encoder = activity.createEncoder();
        if (activity.encoder == null) {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
            Toast.makeText(activity.getApplicationContext(),
                    "Video not available! Encoder is null.",
                    Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
        try {
            // The encoder and the display holder are attached before startPreview is called; an
            // exception from any of the three finishes the activity.
            activity.cameraManager.setEncoder(activity.encoder);
            activity.cameraManager.setPreviewDisplay(holder);
            activity.cameraManager.startPreview();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
        try {
            // The null checks cover a surface torn down after surfaceCreated returned early,
            // before the controller or encoder existed.
            if (activity.cameraManager != null) {
                activity.cameraManager.stopPreview();
            }
            if (activity.encoder != null) {
                activity.encoder.stopEncoding();
                activity.encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Sends kill_video_activity with an empty crash string so the activity's registered
            // receiver can react.
            VideoCallFrameActivity.sendKillVideoIntent(activity,
                    "");
            return;
        }
    }
}
