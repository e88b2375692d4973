/*
 * Binds XmlEntity rows to inflated row views, showing each row's value[1] as the title and passing
 * value[2] to the row's ComLoadImage1. Callers fill the public entities list and then notify the
 * adapter, and recycled rows are rebound in place.
 */
package org.teldator.hkoutlets.activities;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.custom.ComLoadImage1;
import org.teldator.hkoutlets.entity.XmlEntity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 活动列表: 图片 value[2] 与标题 value[1]
 */
public class DownloadImageAdapter extends BaseAdapter {
	/**
	 * Public and mutable so callers can replace or append rows; getCount reads its size directly,
	 * so it must never be set to null.
	 */
	public List<XmlEntity> entities = new ArrayList<XmlEntity>();
	private final LayoutInflater inflater;

	public DownloadImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return entities.size();
	}

	public Object getItem(int position) {
		return entities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise only the text and
			// the image call are rebound.
			convertView = inflater.inflate(R.layout.downloadimg_inflate, null);
		}
		// Each entity needs at least three values; a shorter array fails when value[2] is read.
		String[] value = entities.get(position).value;
		((TextView) convertView.findViewById(R.id.comtextView1)).setText(value[1]);
		((ComLoadImage1) convertView.findViewById(R.id.comLoadImage1)).download(value[2]);
		return convertView;
	}
}
