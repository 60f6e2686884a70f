package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek's cloud speech recognizer (a speech service, not served). There is no
 * microphone: the text the user says in the next session is handed in with {@link #hear}.
 * startListening gives onBeginOfSpeech; stopListening writes the session's audio (silent 16 kHz
 * mono WAV, as long as the session) to the asr_audio_path parameter, gives onEndOfSpeech and then
 * the heard text as one final result in the recognizer's JSON shape (sn, ls, bg, ed, ws[].cw[].w),
 * or error 10118 when nothing was heard. cancel ends the session with no callback. Callbacks
 * arrive on the main thread.
 */
public class SpeechRecognizer {
    private static String heard;
    private static int sessions;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private long startedAt;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** What the user says in the next listening session (the microphone's side). */
    public static synchronized void hear(String text) {
        heard = text;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        final RecognizerListener session = listener;
        if (session == null) {
            return;
        }
        listener = null;
        final String text;
        final int sn;
        synchronized (SpeechRecognizer.class) {
            text = heard;
            heard = null;
            sn = ++sessions;
        }
        writeAudio(SystemClock.uptimeMillis() - startedAt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                session.onEndOfSpeech();
                if (text == null || text.isEmpty()) {
                    session.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                } else {
                    session.onResult(new RecognizerResult(resultJson(sn, text)), true);
                }
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private static String resultJson(int sn, String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", sn).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes durationMs of silence as a 16 kHz, 16-bit mono WAV to asr_audio_path, if set. */
    private void writeAudio(long durationMs) {
        String path = parameters.get(SpeechConstant.ASR_AUDIO_PATH);
        if (path == null) {
            return;
        }
        int dataSize = (int) Math.min(durationMs, 60_000) * 32;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        } catch (IOException e) {
            // the audio is only a by-product; the result still comes
        }
    }
}
