package com.valsato.cotf.canteen.speak;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.valsato.cotf.canteen.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * description: 系统 TextToSpeech 实现的文字播报器，创建时即初始化
 */
public class HYTTS implements HYITTS {

    private static final String TAG = "HYTTS";
    private static final String UTTERANCE_ID = "HYTTS";

    private final Context context;
    private TextToSpeech textToSpeech;
    private volatile boolean ready;
    /** The latest text asked for before the engine was ready, spoken once it is. */
    private volatile String pending;
    private HYITTSCallBack callback;

    public HYTTS(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    @Override
    public void init() {
        if (textToSpeech != null) {
            return;
        }
        textToSpeech = new TextToSpeech(context, status -> {
            LogUtils.d(TAG, " init ==> status = " + status);
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                int result = textToSpeech.setLanguage(Locale.CHINA);
                LogUtils.d(TAG, " init ==> setLanguage result = " + result);
                ready = true;
                if (pending != null) {
                    playText(pending);
                }
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (callback != null) {
                    callback.onCompleted(TextToSpeech.SUCCESS);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (callback != null) {
                    callback.onCompleted(TextToSpeech.ERROR);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void playText(String content) {
        if (!ready || textToSpeech == null) {
            LogUtils.d(TAG, " playText ==> tts not ready, kept, content = " + content);
            pending = content;
            return;
        }
        pending = null;
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
        textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public boolean isPlaying() {
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    @Override
    public void stopSpeak() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    public void destroy() {
        ready = false;
        pending = null;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @Override
    public void setCallback(HYITTSCallBack callback) {
        this.callback = callback;
    }
}
