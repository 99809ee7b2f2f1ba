/*
 * Stand-in for the colour picker dialog of de.devmil.common.ui.color, which no registry serves.
 * It is a plain dialog: a text field holding the colour as #AARRGGBB and an OK button that parses
 * it and hands the colour to the listener.
 */
package de.devmil.common.ui.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ColorSelectorDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public ColorSelectorDialog(Context context, final OnColorChangedListener listener, int initialColor) {
		super(context);
		final EditText text = new EditText(context);
		text.setId(android.R.id.edit);
		text.setText(String.format("#%08X", initialColor));
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					int color = Color.parseColor(text.getText().toString().trim());
					dismiss();
					listener.colorChanged(color);
				} catch (IllegalArgumentException e) {
					text.setError("#AARRGGBB");
				}
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
	}
}
