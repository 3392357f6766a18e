/*
 * Plays the system key-click sound through AudioManager, which is fetched on each call from
 * SaveManager's context; the one shared instance is the only one made here.
 */
package app.effects;

import android.content.Context;
import android.media.AudioManager;

import app.game.SaveManager;

/**
 * Plays the button sounds through the system's own sound effects, so no sound resource is needed.
 */
public class EffectPlayer
{
	public static final EffectPlayer instance = new EffectPlayer();

	public static EffectPlayer getInstance()
	{
		return instance;
	}

	public void playClick()
	{
		((AudioManager) SaveManager.getContext().getSystemService(Context.AUDIO_SERVICE))
				.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
