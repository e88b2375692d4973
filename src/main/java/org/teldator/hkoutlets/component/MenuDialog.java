/*
 * Shows a bitmap in a dialog styled by R.style.MyDialog that the back key cannot cancel and that
 * closes when the image is tapped. The window is kept out of fullscreen, the content behind it is
 * dimmed at 0.8, and the dialog is drawn at 0.6 opacity.
 */
package org.teldator.hkoutlets.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.teldator.hkoutlets.R;

/**
 * 显示图片的Dialog，点击图片关闭
 */
public class MenuDialog extends Dialog {
	public static boolean flag1 = false, flag2 = false;

	/**
	 * Passes straight to Dialog, so this form sets no content view and no window attributes.
	 */
	public MenuDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MenuDialog(Context context, Bitmap bit) {
		super(context, R.style.MyDialog);

		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bit);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuDialog.this.dismiss();
			}
		});
		setContentView(imageView);

		setCancelable(false);
		// The attributes are fetched, changed and written back with setAttributes so that the dim
		// and alpha values take effect.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		params.dimAmount = (float) 0.8;
		params.alpha = (float) 0.6;
		getWindow().setAttributes(params);

	}

}
