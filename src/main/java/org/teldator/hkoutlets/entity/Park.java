/*
 * Data holder for a park's name, address, coordinates and link, each preset to an example value.
 */
package org.teldator.hkoutlets.entity;

/**
 * @category 创业园实体类
 * */
public class Park {

	public String name = "示例园区";
	public String addr = "示例园区A1-1";
	public String posiX = "29.545926";
	public String posiY = "106.529413";
	public String url = "http://www.baidu.com";

}
