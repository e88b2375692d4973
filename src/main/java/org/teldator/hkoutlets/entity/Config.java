/*
 * Key/content pair for one stored setting, plus a fixed platform string shared by all instances.
 */
package org.teldator.hkoutlets.entity;

/**
 * 记录时间段、关注品牌、其他时间更改
 */
public class Config {
	public int _id;
	public String key;
	public String content;
	final public static String platform = "ANDROID";

	public Config(String key, String content) {
		this.key = key;
		this.content = content;
	}

}
