package com.telralor.game.ui.snapshot;

import java.io.File;

/**
 * 一个含有图片的文件夹：路径、第一张图片与图片数。
 */
public class DirInfo {

	private String dirPath = "";
	private String firstImagePath = "";
	private int count;

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/** 第一张图片的路径（用作文件夹的封面） */
	public String getPath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return new File(dirPath).getName();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
