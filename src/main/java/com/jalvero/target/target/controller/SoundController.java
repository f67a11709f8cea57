/*
 * Wraps a two-stream SoundPool for the two feedback tones. The pool lives between prepareSoundPool
 * and releaseSoundPool. Both play methods share one guard that checks the silence flag and whether
 * a pool exists.
 */
package com.jalvero.target.target.controller;

import android.content.Context;
import android.media.SoundPool;

import com.jalvero.target.R;

/**
 * Plays the success and fail tones from res/raw; while silenced nothing plays.
 */
public class SoundController {
    private final Context mContext;
    private SoundPool mSoundPool;
    private int mSuccessSound;
    private int mFailedSound;
    private boolean mSilence;

    public SoundController(Context context) {
        mContext = context;
    }

    public void prepareSoundPool() {
        // Two streams let a success tone and a fail tone overlap without one cutting the other
        // off.
        mSoundPool = new SoundPool.Builder().setMaxStreams(2).build();
        // load returns a sample id at once while decoding continues in the background.
        mSuccessSound = mSoundPool.load(mContext, R.raw.sound_success, 1);
        mFailedSound = mSoundPool.load(mContext, R.raw.sound_fail, 1);
    }

    public void playSuccessSound() {
        play(mSuccessSound);
    }

    public void playFailedSound() {
        play(mFailedSound);
    }

    private void play(int soundId) {
        // Covers calls made before prepareSoundPool or after releaseSoundPool.
        if (!mSilence && mSoundPool != null) {
            // Plays at full left and right volume, priority 1, with no loop and normal rate.
            mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void soundSilence(boolean silence) {
        mSilence = silence;
    }

    public void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            // Nulling the pool makes later plays and a second release no-ops.
            mSoundPool = null;
        }
    }
}
