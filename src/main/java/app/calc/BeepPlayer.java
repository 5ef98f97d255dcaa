/*
 * Plays a short beep through a SoundPool. The constructor loads the beep resource and reads the
 * system volume once; play then fires the loaded sound at that volume.
 */
package app.calc;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.zalvoria.calculator.R;

public class BeepPlayer {

    private Context context;
    private SoundPool soundPool;
    /**
     * Static, so every instance shares it; each new instance overwrites it with the id that load
     * returns.
     */
    public static int beepSoundId = 1;

    int priority = 0;
    int loopMode = 0;
    float playbackRate = 1f;
    private float volume;

    public BeepPlayer(Context context)
    {
        this.context = context;

        // API 21 and later build the pool with media-usage audio attributes; older releases use
        // the legacy constructor on the music stream, with a limit of 10 streams either way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(10)
                    .build();
        } else {
            this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        }

        beepSoundId = soundPool.load(this.context, R.raw.beep, 1);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Ratio of current to maximum system-stream volume, in 0..1: for example 5 of 15 gives
        // about 0.33. It is read only here, so later volume changes take effect only in a new
        // instance.
        this.volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    public void play()
    {
        // Loop mode 0 plays the sound once, and a rate of 1 plays it at normal speed.
        this.soundPool.play(beepSoundId, this.volume, this.volume, this.priority, this.loopMode, this.playbackRate);
    }
}
