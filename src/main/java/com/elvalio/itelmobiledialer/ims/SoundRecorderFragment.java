/*
 * A single button whose label follows the recorder state: a null recorder means idle, and a live
 * one means recording. The first tap builds a MediaRecorder that writes 3GP with AMR-NB audio to a
 * timestamped file in the app's cache directory. The second tap stops and releases the recorder,
 * then gives the path to the host activity, which must implement AudioListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.File;
import java.io.IOException;

/**
 * The sound recorder: one tap starts recording from the microphone, the next stops it and hands the
 * file to the screen (null when the recorder could not start).
 */
public final class SoundRecorderFragment extends Fragment implements View.OnClickListener {

    private MediaRecorder recorder;
    private String path;
    private Button button;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        button = new Button(getActivity());
        button.setText(R.string.record_start);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public final void onClick(View v) {
        // The recorder field is the state flag, and each branch sets it so that the next tap takes
        // the other branch.
        if (recorder == null) {
            // The millisecond timestamp gives each recording its own file name, for example
            // audio_<millis>.3gp.
            path = new File(getActivity().getCacheDir(), "audio_" + System.currentTimeMillis() + ".3gp").getPath();
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            try {
                recorder.prepare();
            } catch (IOException e) {
                recorder.release();
                // Clearing the field lets the next tap try a fresh setup.
                recorder = null;
                ((AudioListener) getActivity()).onAudioRecorded(null);
                return;
            }
            recorder.start();
            button.setText(R.string.record_stop);
        } else {
            // stop finishes the file before release frees the recorder.
            recorder.stop();
            recorder.release();
            recorder = null;
            button.setText(R.string.record_start);
            ((AudioListener) getActivity()).onAudioRecorded(path);
        }
    }

    /** A recording still going when the pad goes is dropped. */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            // The recording is released without stop, and its path is never reported.
            recorder.release();
            recorder = null;
        }
    }
}
