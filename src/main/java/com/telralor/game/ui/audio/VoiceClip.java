/*
 * Mutable holder pairing a recording file with its duration in seconds. The fields start as null
 * and 0 and are never validated.
 */
package com.telralor.game.ui.audio;

import java.io.File;

/**
 * 一段录音: 文件和时长(秒).
 */
public class VoiceClip {
	private File file;
	private int duration;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
