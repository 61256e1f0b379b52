/*
 * Process-wide text-to-speech singleton that keeps only the application context. init creates the
 * engine, and speak holds text in mPending until onInit reports success. onInit then sets the
 * Chinese locale, replays the held text and clears it. Once ready, each text joins the engine
 * queue with QUEUE_ADD, so texts play in order rather than cut each other off.
 */
package com.elrivo.taxi.driver.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语音播报: 通过系统 TextToSpeech 朗读文字
 */
public class TTSController implements TextToSpeech.OnInitListener {
    private static TTSController sInstance;
    private final Context mContext;
    private TextToSpeech mTts;
    private boolean mReady;
    /** 引擎就绪前要读的文字 */
    private final List<String> mPending = new ArrayList<>();

    private TTSController(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TTSController(context);
        }
        return sInstance;
    }

    public void init() {
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, this);
        }
    }

    @Override
    public synchronized void onInit(int status) {
        // If the engine fails to start, mReady stays false and texts keep collecting in mPending.
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        mTts.setLanguage(Locale.CHINA);
        mReady = true;
        for (String text : mPending) {
            speak(text);
        }
        mPending.clear();
    }

    public synchronized void speak(String text) {
        if (!mReady) {
            mPending.add(text);
            return;
        }
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }
}
