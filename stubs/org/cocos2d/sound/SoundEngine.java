// Stand-in for the cocos2d-android engine's sound: plays raw resources as effects through Android's
// SoundPool at the effects volume, and logs each effect.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * SoundPool loads asynchronously, so a resource's first playEffect may come before its sample is
 * ready and stay silent; later calls reuse the cached sound id.
 */
public class SoundEngine {
    private static final String TAG = "SoundEngine";
    private static SoundEngine sharedEngine;
    private final Map<Integer, Integer> sounds = new HashMap<Integer, Integer>();
    private SoundPool pool;
    private float effectsVolume = 1;

    public static SoundEngine sharedEngine() {
        if (sharedEngine == null) sharedEngine = new SoundEngine();
        return sharedEngine;
    }

    public void setEffectsVolume(float volume) {
        effectsVolume = volume;
    }

    public void playEffect(Context context, int resId) {
        String name = context.getResources().getResourceEntryName(resId);
        Log.i(TAG, "effect " + name + " at volume " + effectsVolume);
        try {
            if (pool == null) pool = new SoundPool.Builder().setMaxStreams(4).build();
            Integer sound = sounds.get(resId);
            if (sound == null) {
                sound = pool.load(context, resId, 1);
                sounds.put(resId, sound);
            }
            pool.play(sound, effectsVolume, effectsVolume, 1, 0, 1f);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot play " + name + ": " + e);
        }
    }
}
