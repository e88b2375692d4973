package org.teldator.hkoutlets.entity;

import android.graphics.drawable.BitmapDrawable;

/**
 * 皮肤信息类
 *
 */

public class SkinInfo {
	// 皮肤名称
	public String title;
	// 图片名称
	public String name;
	// 图片
	public BitmapDrawable bitmapDrawable;
	// 版本
	public String version;
}
