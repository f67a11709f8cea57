package com.jalvero.target;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.jalvero.target.judge.JudgeActivity;

/**
 * Splash screen that opens JudgeActivity once it has stayed in the foreground for 2000 ms, then
 * finishes, so back from JudgeActivity leaves the program.
 */
public class WelcomeActivity extends Activity {
    private final Handler mHandler = new Handler();
    private Runnable mEnterMainRunnable = () -> {
        Intent intent = new Intent(WelcomeActivity.this, JudgeActivity.class);
        startActivity(intent);
        finish();
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // created without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending launch here means leaving before the 2000 ms are up never opens
        // JudgeActivity.
        mHandler.removeCallbacks(mEnterMainRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, so the 2000 ms wait restarts when the screen comes back before
        // it has opened JudgeActivity.
        mHandler.postDelayed(mEnterMainRunnable, 2000);
    }
}
