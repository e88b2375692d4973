/*
 * Shows city names from XmlEntity rows in a grid whose cell layout is itself a TextView. Each cell
 * is tagged with its whole XmlEntity, so a click can read the city id from value[0]. Callers fill
 * the public list and then notify the adapter.
 */
package org.teldator.hkoutlets.adapter;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.entity.XmlEntity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 城市网格: value[0]城市id, value[1]城市名, 每格的tag为XmlEntity
 */
public class PositionAdapter extends BaseAdapter {
	public List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
	private final LayoutInflater inflater;

	public PositionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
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
			convertView = inflater.inflate(R.layout.gridtxt, null);
		}
		// The cast of the whole cell to TextView relies on the gridtxt layout's root being a
		// TextView, so no id lookup is needed.
		XmlEntity xmlEntity = xmlEntities.get(position);
		((TextView) convertView).setText(xmlEntity.value[1]);
		convertView.setTag(xmlEntity);
		return convertView;
	}
}
