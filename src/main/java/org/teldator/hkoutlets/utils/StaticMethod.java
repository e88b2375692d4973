/*
 * Shared static helpers: string joining, MD5 hex, current epoch seconds, formatting of
 * epoch-second values in the default time zone and locale, a random choice among animations, and
 * drawables shared by the image loaders.
 */
package org.teldator.hkoutlets.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;

/**
 * 公用静态方法
 */
public class StaticMethod {

	// 图片加载时共用的图
	public static BitmapDrawable loadingDrawable, failedDrawable;
	public static BitmapDrawable loadingDrawable1, failedDrawable1, bgDrawable1;

	private static final Random random = new Random();

	/** 依次拼接字符串, null 拼为 "null" */
	public static String createStr(String... strs) {
		StringBuilder sb = new StringBuilder();
		for (String s : strs) {
			sb.append(s);
		}
		return sb.toString();
	}

	/** 32 位十六进制 MD5 */
	public static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			// Hashes the UTF-8 bytes and prints each byte as two lowercase digits, giving 32
			// characters. A null str throws inside the try and is rethrown as
			// IllegalStateException.
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 当前时间, 单位秒 */
	public static int currentTimeSecs() {
		// The int cast holds epoch seconds up to 2147483647, which falls in 2038; larger values
		// wrap to negative.
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static String format(String pattern, long secs) {
		// secs * 1000 rebuilds milliseconds for Date. A fresh SimpleDateFormat per call means no
		// formatter instance is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
	}

	/** 列表中的活动日期 */
	public static String formatTimeTool(int secs) {
		return format("yyyy.MM.dd", secs);
	}

	/** 详细页的活动日期 */
	public static String formatTimeToolShort(int secs) {
		return format("MM月dd日", secs);
	}

	/** 提醒时间 */
	public static String formatTimeToolNotice(long secs) {
		// The only formatter that takes long seconds; the others take int.
		return format("MM月dd日 HH:mm", secs);
	}

	/** 活动开始时间 */
	public static String formatTime_clock(int secs) {
		return format("MM月dd日 HH:mm", secs);
	}

	public static Animation getRandomAnimation(Animation[] animations) {
		// Picks uniformly at random; an empty array makes nextInt(0) throw
		// IllegalArgumentException.
		return animations[random.nextInt(animations.length)];
	}
}
