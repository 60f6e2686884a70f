/*
 * Checks the microphone by actually opening a 44.1 kHz mono 16-bit recorder and starting it. A
 * false answer comes from initialization failing, recording not starting, or an exception. The
 * recorder is always released before returning.
 */
package com.zenroro.club.sv.util.permission;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Whether the microphone can record now: a granted permission can still be refused by the device
 * or held by another app.
 */
public class MicrophoneUtil {

    public static boolean isMicrophoneAvailable(Context context) {
        int rate = 44100;
        // getMinBufferSize returns a negative error code for unsupported parameters, so the buffer
        // is kept at 2048 bytes or more.
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            // On some devices a denied or busy microphone starts without error but never enters
            // the recording state, so the state is checked as well.
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
