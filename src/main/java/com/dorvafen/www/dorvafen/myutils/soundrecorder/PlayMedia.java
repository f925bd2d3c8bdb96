/*
 * A TextView that acts as a play/stop button for one RecordingItem. player is non-null only
 * between a started onPlay and the next onDestroy, and onPlay toggles on that field. Every end of
 * playback (completion, error, failed setup, a second tap, a new item) goes through onDestroy,
 * which releases the player and restores the idle label.
 */
package com.dorvafen.www.dorvafen.myutils.soundrecorder;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import java.io.IOException;

/**
 * A voice button: shows the recording's length; onPlay() plays it with MediaPlayer (or stops it
 * while it plays), onDestroy() stops and releases the player (the recording stays, so it can be
 * played again).
 */
public class PlayMedia extends AppCompatTextView {
    private RecordingItem item;
    private MediaPlayer player;

    public PlayMedia(Context context) {
        this(context, null);
    }

    public PlayMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xff6da2ff);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        showIdle();
    }

    public void setRecordingItem(RecordingItem item) {
        // Releasing first stops the previous item's playback before the label shows the new
        // length.
        onDestroy();
        this.item = item;
        showIdle();
    }

    private void showIdle() {
        // The length is in milliseconds and integer-divided, so 65400 shows as 65 seconds.
        setText(item == null ? "▶" : "▶ " + item.getLength() / 1000 + "\"");
    }

    /** Plays the recording, or stops it if it is playing. */
    public void onPlay() {
        if (player != null) {
            onDestroy();
            return;
        }
        if (item == null || item.getFilePath() == null || item.getFilePath().isEmpty()) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Started here because prepareAsync returns before the source is ready, which
                // keeps the UI thread from waiting on a network URL.
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onDestroy();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onDestroy();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(item.getFilePath());
            player.prepareAsync();
            setText("■ 播放中");
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            onDestroy();
        }
    }

    /** Stops and releases the player. */
    public void onDestroy() {
        if (player != null) {
            player.release();
            // Cleared so the next onPlay creates a new player instead of stopping.
            player = null;
        }
        showIdle();
    }
}
