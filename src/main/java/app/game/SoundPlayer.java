/*
 * Loads nine raw sound resources into a SoundPool at construction and plays them by index when
 * sound is enabled. Indexes line up across soundIds, loadedIds and volumes. play stops the stream
 * named by streamId before each new sound, and playSound records the new stream only when asked.
 * After release, loaded is false and playSound does nothing until load runs again.
 */
package app.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.R;

public class SoundPlayer {


    public static final float[] volumes;

    static {
        volumes = new float[] {0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f};
    }

    int[] soundIds = new int[]{
            R.raw.end_game,
            R.raw.tyk_tyk,
            R.raw.plask,
            R.raw.bonus_time,
            R.raw.bonus,
            R.raw.bonus_mode,
            R.raw.mistake,
            R.raw.bomba,
            R.raw.wygrana};

    private Context context;
    int []loadedIds = null;
    SoundPool soundPool = null;

    public SoundPlayer(GameContext game) {
        this.context = game.context;
        // load runs before game is assigned; it only needs context.
        load();
        this.game = game;
    }
    private GameContext game;

    public void play(int soundIndex)
    {

        if (!game.soundEnabled) {
            return;
        }
        try {
            // play passes false, so it never updates streamId itself.
            playSound(soundIndex, streamId, false);
        } catch (Exception e) {
        }
    }


    boolean loaded = false;

    public int streamId = 0;

    void playSound(int soundIndex, int wyłączaneStreamId, boolean assignStreamId) {
        if (loaded) {
            if (wyłączaneStreamId != 0) {
                soundPool.stop(wyłączaneStreamId);
            }

            final float volume = volumes[soundIndex];
            int priority = 1;

            if (soundIndex >= 0) {
                // Index 2 plays at priority 0, below the others at 1, so it is the first stream
                // dropped when all five are busy.
                if (soundIndex == 2) priority = 0;
                int sampleId = loadedIds[soundIndex];

                if (sampleId != 0) {
                    int newStreamId = soundPool.play(sampleId, volume, volume, priority, 0, 1F);
                    if (assignStreamId) {
                        this.streamId = newStreamId;
                    }
                }
            }

        }
    }

    public void load() {
        // Five simultaneous streams on the music stream type; the last argument is the source
        // quality.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        loadedIds = new int[soundIds.length];
        for (int i = 0; i < soundIds.length; i++) {
            // SoundPool.load decodes asynchronously, so loaded being true does not mean the
            // samples are ready, and early plays may be silent.
            loadedIds[i] = soundPool.load(context, soundIds[i], 1);
        }
        loaded = true;

    }


    public void release() {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception e) {
            }
            soundPool = null;
        }
        loaded = false;
    }

}
