package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.media.MediaPlayer;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.R;

/**
 * Plays the workout's sounds from res/raw on the music stream, following the settings: nothing at
 * all while isSoundEnabled is false, and the coach cues (activity start, halfway, finished,
 * motivation) as coachingSoundType says: voice, bip, bip then voice, or none. One sound plays at a
 * time; a new one stops the one still playing.
 */
public class SoundManager {

    public enum SoundManagerStandaloneSoundType {
        SoundManagerStandaloneSoundTypeFinished,
        SoundManagerStandaloneSoundTypeHalfway
    }

    /**
     * Created on the first call and kept for the life of the process, so every caller shares one
     * player and one sound at a time.
     */
    private static SoundManager instance;

    /**
     * The player now sounding, or null when nothing plays; stopCurrent releases it before any new
     * sound starts.
     */
    private MediaPlayer currentPlayer;

    public static SoundManager sharedInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * The cue for the start of an activity: "rest" for a rest, "go" for any other activity.
     */
    public void playSoundWithWorkout(WorkoutInfo workout, ActivityData activity) {
        // The type is compared ignoring case, and a null type gets "go", since
        // equalsIgnoreCase(null) is false.
        playCoachSound(FitnessConsts.ActivityTypeRest.equalsIgnoreCase(activity.activityType)
                ? R.raw.sound_rest : R.raw.sound_go);
    }

    /**
     * A null soundType plays nothing.
     */
    public void playSoundWithWorkout(WorkoutInfo workout, SoundManagerStandaloneSoundType soundType) {
        if (soundType == SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeFinished) {
            playCoachSound(R.raw.sound_finished);
        } else if (soundType == SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeHalfway) {
            playCoachSound(R.raw.sound_halfway);
        }
    }

    /**
     * Motivation messages are voice only; the identifier names a raw resource, and an identifier
     * with no sound file plays nothing.
     */
    public void playMotivationalSound(String motivationIdentifier) {
        FitnessConsts.SoundType type = coachingSoundType();
        if (!isSoundEnabled()
                || (type != FitnessConsts.SoundType.SoundTypeVoice && type != FitnessConsts.SoundType.SoundTypeVoicePlusBip)) {
            return;
        }
        Context context = FitnessApplication.getContext();
        // Raw resource names are lowercase, hence toLowerCase; getIdentifier returns 0 for a name
        // with no resource. A null identifier throws here.
        int resId = context.getResources().getIdentifier(motivationIdentifier.toLowerCase(), "raw", context.getPackageName());
        if (resId != 0) {
            play(resId);
        }
    }

    public void playIncrementCounterSound() {
        if (isSoundEnabled()) {
            play(R.raw.sound_increment);
        }
    }

    public void playPauseSound() {
        if (isSoundEnabled()) {
            play(R.raw.sound_bip);
        }
    }

    public void playResumeSound() {
        if (isSoundEnabled()) {
            play(R.raw.sound_bip);
        }
    }

    /**
     * Any coaching type other than the three cases plays nothing.
     */
    private void playCoachSound(int voiceResId) {
        if (!isSoundEnabled()) {
            return;
        }
        switch (coachingSoundType()) {
            case SoundTypeVoice:
                play(voiceResId);
                break;
            case SoundTypeBip:
                play(R.raw.sound_bip);
                break;
            case SoundTypeVoicePlusBip:
                // The bip plays first; the voice starts only when the bip completes.
                play(R.raw.sound_bip, voiceResId);
                break;
            default:
                break;
        }
    }

    private boolean isSoundEnabled() {
        return DataManager.sharedInstance().appSettings.isSoundEnabled;
    }

    /**
     * The settings store the SoundType's ordinal.
     */
    private FitnessConsts.SoundType coachingSoundType() {
        // A stored value outside 0..values().length - 1 throws ArrayIndexOutOfBoundsException.
        // Reordering the enum constants changes what stored settings mean.
        return FitnessConsts.SoundType.values()[DataManager.sharedInstance().appSettings.coachingSoundType];
    }

    /**
     * Plays the sounds one after the other.
     */
    private void play(int... resIds) {
        // Stopping first drops the rest of any earlier sequence, so the new call replaces it.
        stopCurrent();
        playFrom(resIds, 0);
    }

    private void playFrom(final int[] resIds, final int index) {
        if (index >= resIds.length) {
            return;
        }
        // create() gives null when the sound cannot be prepared; the next one is then tried.
        MediaPlayer player = MediaPlayer.create(FitnessApplication.getContext(), resIds[index]);
        // A sound that cannot be created is skipped, so a bip-plus-voice pair still plays the one
        // that works.
        if (player == null) {
            playFrom(resIds, index + 1);
            return;
        }
        currentPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the reference only while it still names this player, so a player started
                // later stays tracked.
                if (currentPlayer == mp) {
                    currentPlayer = null;
                }
                mp.release();
                // After the last sound this returns at once, leaving currentPlayer null.
                playFrom(resIds, index + 1);
            }
        });
        player.start();
    }

    private void stopCurrent() {
        if (currentPlayer != null) {
            MediaPlayer player = currentPlayer;
            currentPlayer = null;
            // Released without its completion running, so the rest of its sequence is dropped.
            player.setOnCompletionListener(null);
            player.release();
        }
    }
}
