package com.dorlatec.adam.aplicacion;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Spinner;

/**
 * Bases database: the user picks a town-hall level and a base type, and the listing opens for them.
 */
public class MainActivity extends ActionBarActivity {
	Spinner town;
	Spinner type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Portrait on phones, landscape on large screens, as the other screens.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		town = (Spinner) findViewById(R.id.town);
		type = (Spinner) findViewById(R.id.type);
	}
// Metodo para abrir el listado de aldeas con las etiquetas elegidas.
	public void search(View view) {
		Intent open = new Intent(MainActivity.this, ListadoAldeasActivity.class);
		open.putExtra("TH", town.getSelectedItem().toString());
		open.putExtra("TIPO", type.getSelectedItem().toString());
		startActivity(open);
	}
}
