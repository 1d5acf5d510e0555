package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the dial pad's DTMF tones: 0-9 for the digits, 10 for star and 11 for hash, which are
 * ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9, TONE_DTMF_S and TONE_DTMF_P.
 */
public final class DtmfToneGenerator {

    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    public void playTone(int tone) {
        toneGenerator.startTone(tone, 150);
    }
}
