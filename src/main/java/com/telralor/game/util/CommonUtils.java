/*
 * Stateless static helpers: console printing, sizing a ListView to show all its rows, dp/px
 * conversion, opening a URL in an external viewer or in the in-app WebViewBase screen, comparing
 * dotted version strings, parsing hex and building Chinese week/day/hour and hour/minute strings.
 * Version comparison and duration formatting convert numbers through PriceUtil.toInt.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.component.webview.WebViewBase;

public class CommonUtils {
	public static void printf(String fmt, Object... args) {
		String output = String.format(fmt, args);
		System.out.println(output);
	}

	/**
	 * 计算listView的总高度并设置到listView上
	 */
	public static boolean setListViewHeightByAdapter(ListView listView, BaseAdapter listAdapter) {
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem != null) {
				listItem.measure(0, 0); // 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		return true;
	}

	public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 31px at density 2.0 gives 15.
        return (int) (pxValue / scale);
    }

	public static int dip2px(Context context, int dipValue){ 
        // Rounds down through the int cast: 10dp at density 1.5 gives 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}
	
	public static void openUrl(Activity activity, Fragment fragment, String url) {
		if (url.indexOf("://") == (-1)) {
			url = "http://" + url;
		}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (fragment != null) {
			fragment.startActivity(it);
		} else if (activity != null) {
			activity.startActivity(it);
		}
	}

	public static void openWebView(Activity activity, Fragment fragment, String url, String title) {
		// The intent is built from the activity but started from the fragment, so fragment must be
		// non-null. The title extra is added only when the title is non-empty.
		Intent it = CommonFragmentActivity.createIntent(activity, WebViewBase.class.getName());
		it.putExtra(WebViewBase.URL_KEY, url);
		if (title != null && title.length() > 0) {
			it.putExtra(WebViewBase.TITLE_KEY, title);
		}
		fragment.startActivity(it);
	}

	/**
	 * 版本号比较
	 * 
	 * @return 0 代表相等，1 代表version1大于version2，-1 代表version1小于version2
	 */
	public static int compareVersion(String ver1, String ver2) {

		// Null or empty versions count as "0". Missing trailing parts count as 0, so "1.2" equals
		// "1.2.0". Parts are compared left to right as the ints from PriceUtil.toInt, and the
		// first difference decides the result.
		if (ver1 == null || ver1.length() == 0) {
			ver1 = "0";
		}
		if (ver2 == null || ver2.length() == 0) {
			ver2 = "0";
		}
		String[] vals1 = ver1.split("\\.");
		String[] vals2 = ver2.split("\\.");
		int i = 0;
		int nLen = Math.max(vals1.length, vals2.length);
		for (i = 0; i < nLen; i++) {
			int val1 = 0;
			if (i < vals1.length) {
				val1 = PriceUtil.toInt(vals1[i]);
			}
			int val2 = 0;
			if (i < vals2.length) {
				val2 = PriceUtil.toInt(vals2[i]);
			}
			if (val1 > val2) {
				return 1;
			} else if (val1 < val2) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * A leading 0x or 0X is stripped only when digits follow it. Example: "0x1F" and "1F" both
	 * give 31. Empty text gives 0. Text Integer.parseInt cannot read in base 16 throws
	 * NumberFormatException.
	 */
	public static int parseHex(String text) {
		int val = 0;
		int nLen = text.length();
		char[] vals = text.toCharArray();
		if (vals.length != 0) {
			if (nLen > 2 && vals[0] == '0' && (vals[1] == 'x' || vals[1] == 'X')) {
				val = Integer.parseInt(text.substring(2), 16);
			} else {
				val = Integer.parseInt(text, 16);
			}
		}
		return val;
	}

	public static String formatWeekDayHour(int hours) {
		String temp1 = "";
		// Example: 200 hours is 1 week (168) with 32 left, then 1 day with 8 left, giving
		// "1周1天8小时". Zero or negative input gives "".
		int week = hours / (7 * 24);
		if (week > 0) {
			hours -= week * (7 * 24);
		}
		int day = hours / 24;
		if (day > 0) {
			hours -= day * 24;
		}

		if (week > 0) {
			temp1 += String.format("%d周", week);
		}
		if (day > 0) {
			temp1 += String.format("%d天", day);
		}
		if (hours > 0) {
			temp1 += String.format("%d小时", hours);
		}

		return temp1;
	}

	/**
	 * Zero gives "". Hour, day and week units go straight to formatWeekDayHour. For other units
	 * the duration is divided by the int from mulUint, with no division when that int is 0, and
	 * the raw duration is then shown as hours in parentheses. Example: 48 with mulUint "24" gives
	 * "2" + unit + "(2天)".
	 */
	public static String formatDuration(int duration, String unit, String mulUint) {
		if (duration == 0) {
			return "";
		} else {
			if (unit.equals("小时") || unit.equals("天") || unit.equals("周")) {
				return formatWeekDayHour(duration);
			} else {
				int val = PriceUtil.toInt(mulUint);
				int num = duration;
				if (val != 0) {
					num = num / val;
				}
				return String.format("%d%s(%s)", num, unit, formatWeekDayHour(duration));
			}
		}
	}

	public static String formatHourMinute(int second) {
		String temp1 = "";
		// Leftover seconds are dropped. Example: 3725 gives hour 1 and minute 62 - 60 = 2, so
		// "1小时2分". Anything under 60 gives "".
		int hour = second / 3600;
		int minute = second / 60 - hour * 60;

		if (hour > 0) {
			temp1 += String.format("%d小时", hour);
		}
		if (minute > 0) {
			temp1 += String.format("%d分", minute);
		}
		return temp1;
	}
}
