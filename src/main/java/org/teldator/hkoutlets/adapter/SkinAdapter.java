/*
 * Lists skins from a caller-owned list, each row showing a name, a preview decoded from that
 * skin's folder on storage, and a radio button. The button is checked when the row's folder name
 * equals IntoActivity.skinPath. Checking a button hands it to the registered
 * RadioButtonCheckedChange, which can read the folder name from the button's tag. When a recycled
 * row is rebound, the old listener is detached first, so the programmatic setChecked does not
 * reach the callback.
 */
package org.teldator.hkoutlets.adapter;

import java.util.List;

import org.teldator.hkoutlets.R;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.custom.listener.RadioButtonCheckedChange;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.utils.FileUtils;
import org.teldator.hkoutlets.utils.StaticMethod;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 皮肤列表: skininfo.xml 的 value[0]文件夹名, value[1]名称, value[2]预览图
 */
public class SkinAdapter extends BaseAdapter {
	private final List<XmlEntity> skins;
	private final LayoutInflater inflater;
	/**
	 * Optional, and may be set before or after the list is shown, because the row listener reads
	 * it only when a button is checked.
	 */
	private RadioButtonCheckedChange checkedChange;

	public SkinAdapter(Context context, List<XmlEntity> skins) {
		this.skins = skins;
		this.inflater = LayoutInflater.from(context);
	}

	public void setRadioButtonChecekedChange(RadioButtonCheckedChange checkedChange) {
		this.checkedChange = checkedChange;
	}

	public int getCount() {
		return skins.size();
	}

	public Object getItem(int position) {
		return skins.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.skin_item, null);
		}
		XmlEntity skin = skins.get(position);
		// A null entry returns the view without binding, so a recycled view keeps its previous
		// contents.
		if (skin == null) {
			return convertView;
		}
		((TextView) convertView.findViewById(R.id.skin_name)).setText(skin.value[1]);
		// The path is sdPath, then skinName, "/", the folder (value[0]), "/" and the preview file
		// (value[2]); for example folder red and file p.png end in .../red/p.png. When value[2] is
		// null the image view is left untouched.
		if (skin.value[2] != null) {
			((ImageView) convertView.findViewById(R.id.skin_img)).setImageBitmap(BitmapFactory.decodeFile(
					StaticMethod.createStr(FileUtils.sdPath, FileUtils.skinName, "/", skin.value[0], "/", skin.value[2])));
		}
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.skin_radioButton);
		// Cleared before setChecked so that restoring a recycled button's state is not reported to
		// checkedChange as a user choice.
		radio.setOnCheckedChangeListener(null);
		radio.setTag(skin.value[0]);
		// Checked exactly when the folder name equals the current skin path; a null skinPath
		// leaves every row unchecked.
		radio.setChecked(skin.value[0].equals(IntoActivity.skinPath));
		radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a button turning checked reports; the one being unchecked stays silent.
				if (isChecked && checkedChange != null) {
					checkedChange.onCheckedChange(buttonView);
				}
			}
		});
		return convertView;
	}
}
