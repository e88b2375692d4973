/*
 * Data holder for one preloaded record: a string key, raw byte content, a use time and a count. No
 * constructor sets content, so it stays null until assigned.
 */
package org.teldator.hkoutlets.entity;

/**
 * 预加载
 * */
public class Preload {
	// 索引
	public int _id;
	// 品牌，分类，一级，二级，社区
	public String key;
	// 数据
	public byte[] content;
	// 使用时间
	public int useTime;
	// 展销会
	public int count;

	public Preload() {
	}

	public Preload(String key, int useTime) {
		this.key = key;
		this.useTime = useTime;
	}

	public Preload(String key, int useTime, int count) {
		this.key = key;
		this.useTime = useTime;
		this.count = count;
	}

}
