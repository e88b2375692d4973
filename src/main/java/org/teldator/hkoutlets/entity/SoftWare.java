package org.teldator.hkoutlets.entity;

/**
 * @category 软件信息
 * */
public class SoftWare {

	// 标签
	public String title;
	// 应用程序标识key
	public String appKey;
	// 子key
	public int subAppKey;
	// 年度特别云展会
	public int specilEmporium;
	// 当前使用展销会
	public int upLoveBrand;
	// 软件版本
	public String softVersion;
	// 数据版本
	public String dataVersion;
	// 平台
	final public static String platform = "ANDROID";
	//ID
	public int _id;

}
