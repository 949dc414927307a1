/*
 * Streams audio from a URL, creating a new MediaPlayer on each call and starting it once
 * asynchronous preparation finishes. On completion it re-enables the given TextView, stops and
 * releases the player and resets the view's background. If setDataSource throws IOException, the
 * view is re-enabled and the player released at once.
 */
package com.telralor.game.ui.audio;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

import java.io.IOException;

public class VoicePlayer {
	public static void play(String url, TextView v) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();// 缓冲文件
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Re-enabling the view on completion and in the catch makes it tappable again
					// once this player is finished.
					v.setEnabled(true);
					mediaPlayer.stop();
					mediaPlayer.release();
					v.setBackgroundResource(R.drawable.yuyin01);
				}
			});
		} catch (IOException e) {
			v.setEnabled(true);
			mediaPlayer.release();
			e.printStackTrace();
		}

	}
}
