/*
 * Serializable string array filled in insertion order through addEntity, which grows the array by
 * one slot once the initial size is used up.
 */
package org.teldator.hkoutlets.entity;

import java.io.Serializable;

public class XmlEntity implements Serializable {
	private static final long serialVersionUID = 2220480196673065791L;
	public String value[];
	private int index = 0;// 当前位置下标

	public XmlEntity(int size) {
		value = new String[size];
	}

	/**
	 * 手动添加数据
	 * 
	 * @param string
	 */
	public void addEntity(String string) {
		// Past the initial capacity, each add copies into a new array one slot longer; e.g. size 2
		// takes a third value by growing to length 3.
		if (index + 1 > value.length) {
			value = arrayAdd(value, string);
		} else {
			value[index] = string;
		}
		index++;
	}

	/**
	 * 数据扩容
	 * 
	 * @param arr
	 * @param value
	 * @return
	 */
	public static String[] arrayAdd(String[] arr, String value) {
		String newArr[] = new String[arr.length + 1];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		newArr[newArr.length - 1] = value;
		return newArr;
	}
}
