/*
 * Loads six sound effects into a SoundPool when constructed and plays one on each named call,
 * gated by the soundOn flag and by the pool still existing.
 */
package com.calvenix.onet2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Short sound effects of the menus and the board, played through one SoundPool. Nothing plays
 * while the sound is off. The sounds in res/raw are placeholder tones.
 */
public class SoundManager {

    private SoundPool soundPool;
    private boolean soundOn;

    private final int clickId;
    private final int matchId;
    private final int wrongId;
    private final int winId;
    private final int gameOverId;
    private final int equipId;

    public SoundManager(Context context, boolean soundOn) {
        this.soundOn = soundOn;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most four effects sound at once; a further play stops another stream, chosen by
        // priority and then by age.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(attributes)
                .build();
        // load() returns an id at once and decodes in the background, so playing an id before it
        // has finished loading produces no sound.
        clickId = soundPool.load(context, R.raw.sfx_click, 1);
        matchId = soundPool.load(context, R.raw.sfx_match, 1);
        wrongId = soundPool.load(context, R.raw.sfx_wrong, 1);
        winId = soundPool.load(context, R.raw.sfx_win, 1);
        gameOverId = soundPool.load(context, R.raw.sfx_game_over, 1);
        equipId = soundPool.load(context, R.raw.sfx_equip, 1);
    }

    public void setSoundOn(boolean soundOn) {
        // Only gates later plays; a sound already playing is not stopped.
        this.soundOn = soundOn;
    }

    /**
     * Frees the pool; later calls play nothing.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Setting the pool to null is what makes play() skip every later call.
            soundPool = null;
        }
    }

    /** Buttons and tile selection. */
    public void playClickSound() {
        play(clickId);
    }

    /** A pair removed. */
    public void matchSound() {
        play(matchId);
    }

    /** Two tiles of one kind with no path between them. */
    public void wrongSound() {
        play(wrongId);
    }

    public void winSound() {
        play(winId);
    }

    public void gameOverSound() {
        play(gameOverId);
    }

    /** A hint or a shuffle used. */
    public void equipSFXSound() {
        play(equipId);
    }

    private void play(int soundId) {
        if (soundOn && soundPool != null) {
            // Full volume on both channels, priority 1, no loop (0) and normal rate (1f).
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
