/*
 * Serializable holder for a list of XmlEntity rows, a current entry, and two node labels that add
 * fills in order.
 */
package org.teldator.hkoutlets.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XmlTreeEntity implements Serializable {
	private static final long serialVersionUID = 4189922735026191098L;

	public List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
	private int index = 0;
	public XmlEntity xmlEntity;
	public String[] group = new String[2];
	
	/**
	 * Call at most twice per instance: group has two slots and index is never reset.
	 */
	public void add(String node) {
		// 标签
		group[index] = node;
		index++;
	}
}
