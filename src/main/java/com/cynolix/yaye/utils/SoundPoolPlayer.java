/*
 * Wraps a SoundPool that preloads raw sound resources and plays them on request. Each constructor
 * loads its resources and keeps a map from resource id to the id returned by load().
 * playShortResource looks the id up there, and release() frees the pool.
 */
package com.cynolix.yaye.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cynolix.yaye.R;

import java.util.HashMap;

public class SoundPoolPlayer {

	/* MEMBERS  */
	private SoundPool mShortPlayer = null;
	/**
	 * Raw map from resource id to SoundPool sound id, filled only by the constructors.
	 */
	private HashMap mSounds = new HashMap();

	/* CONSTRUCTORS */

	public SoundPoolPlayer(Context pContext) {
		// setup Soundpool
		this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSounds.put(R.raw.whesal,
				mShortPlayer.load(pContext, R.raw.whesal, 1));
	}
	
	/**
	 * Loads every resource in the array; a duplicate id loads again and overwrites the earlier map
	 * entry.
	 */
	public SoundPoolPlayer(Context pContext,int[]sound) {
		// setup Soundpool
		this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for(int i=0; i<sound.length; i++)
		{
			mSounds.put(sound[i],
					mShortPlayer.load(pContext, sound[i], 1));
		}
		
	}

	/* PUBLIC METHODS */

	public void playShortResource(int piResource) {
		// A resource that was not loaded in the constructor returns null here, and unboxing it
		// throws a NullPointerException.
		int iSoundId = (Integer) mSounds.get(piResource);
		mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
	}

	public void release() {
		// Cleanup
		mShortPlayer.release();
		// After release the pool is null, so any later playShortResource call throws.
		mShortPlayer = null;
	}

}
