/*
 * Opens a screen that inflates its layout and sets the text of its one text view from a string
 * held in the code.
 */
package com.soldezo.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.soldezo.R;

public class SytkActivity extends BaseActivity {
	TextView sytkView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sytkactivity);
        sytkView = (TextView)findViewById(R.id.setting_sytk);
        String sytk = "";
        sytkView.setText(sytk);
	}
}
