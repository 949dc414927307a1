package com.telralor.game.ui.imageshare;

/**
 * 图片浏览用的数据.
 */
public class ImageShareUtil {

	/**
	 * 一张图片: 地址(网络地址或 file:// / drawable:// 形式)
	 */
	public static class ImageItem {
		public String url;
	}
}
