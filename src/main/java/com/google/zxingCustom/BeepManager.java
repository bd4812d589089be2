package com.google.zxingCustom;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Signals a successful scan with a short beep and/or a vibration, as {@link Preferences} says.
 * The beep is left out while the phone's ringer is silent or on vibrate.
 */
final class BeepManager {

    private static final int BEEP_VOLUME = 50;
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the beep and vibrate settings again; called on every resume.
     */
    synchronized void updatePrefs() {
        // The ringer mode is read only here, so a switch to silent during a scan takes effect on
        // the next resume.
        playBeep = Preferences.hasKEY(Preferences.KEY.SETTING_PLAY_BEEP, false) && ringerIsNormal();
        vibrate = Preferences.hasKEY(Preferences.KEY.SETTING_VIBRATE, false);
        // The generator is made once and kept even if playBeep later turns false; only close
        // releases it.
        if (playBeep && toneGenerator == null) {
            // The hardware volume keys then change the volume of the beep.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // ToneGenerator volume runs from 0 to 100, so 50 is half volume.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        // A null generator means close has already run; the beep is skipped and vibration still
        // happens.
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private boolean ringerIsNormal() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
