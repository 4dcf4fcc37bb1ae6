package com.dorlatec.adam.aplicacion;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one base of the listing: its name and its image, downloaded as the list rows do it.
 */
public class VisualizarAldeaActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visualizar_aldea);
		// Portrait on phones, landscape on large screens, as the other screens.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The "name" and "imagen" extras come from the listing's row tap.
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
		new JSONAdapter.LoadAsyncImages((ImageView) findViewById(R.id.image))
				.execute(getIntent().getStringExtra("imagen"));
	}
}
