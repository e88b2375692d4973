/*
 * Plain data holder for one brand: an id, an integer brand code, a name, a logo, a tag and an
 * attention count.
 */
package org.teldator.hkoutlets.entity;

/**
 * 品牌实体
 * */
public class Brand {
	public int id;
	// 品牌
	public int brand;
	// 品牌名称
	public String name;
	// 品牌logo
	public String logo;
	// 品牌所属标签
	public String tag;
	// 品牌被关注数量
	public int attentioned;


	public Brand() {
	}

	public Brand(int brand, String name, String logo, String tag) {
		super();
		this.brand = brand;
		this.name = name;
		this.logo = logo;
		this.tag = tag;
	}
}
