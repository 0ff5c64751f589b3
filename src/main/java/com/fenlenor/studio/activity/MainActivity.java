/*
 * Starts the app. On creation it asks the ffmpeg library to load its binary, which every tool's
 * command later needs, and places the Home screen in view_container on first launch only.
 * Fragments call setBackButtonVisible and setNavigationVisible to switch the action bar's up arrow
 * and the system navigation bar.
 */
package com.fenlenor.studio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlenor.studio.fragment.HomeFragment;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import dev.mixaudio.withVideo.mixer.R;

/**
 * The start: loads the ffmpeg binary that every tool runs, and shows Home in view_container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The load runs on every creation, restored or not, because it sits outside the
        // savedInstanceState check.
        loadFFmpeg();
        // On a restore the fragment manager puts back the existing fragments itself, so adding
        // Home again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container, HomeFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Without the binary no command runs; the user is told and the app goes on.
     */
    private void loadFFmpeg() {
        try {
            // Only onFailure is overridden, so a successful load passes silently.
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(MainActivity.this, R.string.ffmpeg_not_supported, Toast.LENGTH_LONG).show();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, R.string.ffmpeg_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    public void setBackButtonVisible(boolean visible) {
        // getSupportActionBar returns null when the theme has no action bar, and then the call
        // does nothing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
     * Shows or hides the system navigation bar.
     */
    public void setNavigationVisible(boolean visible) {
        // With IMMERSIVE_STICKY and HIDE_NAVIGATION, a swipe shows the bar briefly before it hides
        // again. SYSTEM_UI_FLAG_VISIBLE clears both flags.
        getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
