/*
 * Binds a caller-owned list of XmlEntity rows to grid cells, each showing value[1] as the name and
 * loading value[2] into a ComLoadImage2 when that value exists. Every cell is tagged with a fresh
 * Emporium that holds value[0] and value[1], so a click handler can read the id and name from the
 * clicked view alone.
 */
package org.teldator.hkoutlets.adapter;

import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.custom.ComLoadImage2;
import org.teldator.hkoutlets.entity.XmlEntity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 商场网格: 图片与名称, 每格的tag为Emporium
 */
public class GridViewAdapter extends BaseAdapter {
	private final List<XmlEntity> xmlEntities;
	private final LayoutInflater inflater;

	public static class Emporium {
		public String id;
		public String name;
	}

	public GridViewAdapter(List<XmlEntity> xmlEntities, Context context) {
		this.xmlEntities = xmlEntities;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty, so the grid can be attached before any data arrives.
		return xmlEntities == null ? 0 : xmlEntities.size();
	}

	public Object getItem(int position) {
		return xmlEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditemtest, null);
		}
		String[] value = xmlEntities.get(position).value;
		// A new tag object on every bind replaces whatever the recycled cell carried, so the tag
		// always matches the current position.
		Emporium emporium = new Emporium();
		emporium.id = value[0];
		emporium.name = value[1];
		((TextView) convertView.findViewById(R.id.griditemtxt)).setText(value[1]);
		ComLoadImage2 image = (ComLoadImage2) convertView.findViewById(R.id.griditemimg);
		// value[2] is optional here: a two-element row and a null image URL both end in
		// download(null), so every bind makes exactly one download call.
		if (value.length > 2 && value[2] != null) {
			image.download(value[2]);
		} else {
			image.download(null);
		}
		convertView.setTag(emporium);
		return convertView;
	}
}
