package com.elvalio.itelmobiledialer.video;

/**
 * Ends the call on the screen once: stops receiving and playing, releases the camera, the encoder,
 * the sensor and the wake lock, and closes the activity. callFinished marks that it has run.
 */
final class FinishCallRunnable implements Runnable {

    FinishCallRunnable(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.callFinished)
            return;
        VideoCallFrameActivity.setCallFinished(activity);
        if (activity.streamer != null)
            activity.streamer.stopReceiving();
        if (activity.videoPlayer != null)
            activity.videoPlayer.release();
        if (activity.cameraManager != null)
            activity.cameraManager.releaseCamera();
        if (activity.encoder != null) {
            activity.encoder.stopEncoding();
            activity.encoder.release();
        }
        activity.releaseSensorAndWakeLock();
        activity.finish();
    }

    final VideoCallFrameActivity activity;
}
