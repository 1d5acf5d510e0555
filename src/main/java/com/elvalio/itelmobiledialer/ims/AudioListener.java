package com.elvalio.itelmobiledialer.ims;

/**
 * The screen that SoundRecorderFragment hands its recording to.
 */
interface AudioListener {

    /** recordedAudio: the recorded file's path, or null when nothing was recorded. */
    void onAudioRecorded(String recordedAudio);
}
