/*
 * Plays a video bundled as a raw resource in a VideoView with media controls, and starts playback
 * once the player reports it is prepared. onCreate binds the view and builds the controller before
 * calling videoview, which uses both.
 */
package com.cynolix.yaye.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cynolix.yaye.R;

public class VideoSplash_Activity extends Activity{
	private MediaController mediaControls;
	private VideoView splash_video;
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_splash_);
		splash_video=(VideoView)findViewById(R.id.splash_video_view);
		mediaControls=new MediaController(this);
		videoview();
	}

	void videoview()
	{
		if(mediaControls==null){
			
		}
		try{
			splash_video.setMediaController(mediaControls);
			// The android.resource URI is built from the package name and the raw resource id, so
			// the VideoView reads the video packed with the app.
			splash_video.setVideoURI(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.yaye_splash));
		}catch(Exception e){
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		splash_video.requestFocus();
		splash_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Nothing in this class assigns position, so playback starts from the beginning.
				splash_video.seekTo(position);
				// Starts playback only if it is not already running; otherwise pauses it.
				if (!splash_video.isPlaying())
				{
					splash_video.start();
				} else 
				{
					splash_video.pause();
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    finish();
		
	}
}
