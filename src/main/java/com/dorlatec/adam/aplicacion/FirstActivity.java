/*
 * Entry screen that counts its own creations, offers a rating prompt after enough of them, and
 * lets the user pick a gallery picture or open the database screen. A picked picture is decoded
 * into the static imageFromUser and flagged through validateAction. Another app is then launched
 * by package name and WidgetsWindow is asked to show before this activity finishes. The rating
 * choice persists in the "perfil" preferences under "activar", which both the prompt condition and
 * its buttons use. Leaving by Back loads an interstitial ad and shows it once loaded.
 */
package com.dorlatec.adam.aplicacion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dorlatec.adam.aplicacion.FloattingWindow.WidgetsWindow;

public class FirstActivity extends ActionBarActivity {
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Set to 1 after a gallery pick returns a picture, and to 0 for any other result, including a
	 * cancelled pick.
	 */
	public static int validateAction=0;
	InterstitialAd interstitial;
	AdRequest adRequest;
	/**
	 * Bitmap decoded from the picked file; it stays null until a pick succeeds and lives in a
	 * static field, so it outlives this activity.
	 */
	public static Bitmap imageFromUser=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		// Counts every creation of this screen, added to by other screens as well; the prompt
		// appears once it exceeds 2, e.g. on the third creation when nothing else has added to it.
		RateIncrement.cont++;
		NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		settings=getSharedPreferences("perfil", MODE_PRIVATE);
		// Without braces this condition guards only the next if; any value other than "no",
		// including the empty default, keeps the prompt eligible.
		if(!settings.getString("activar", "").equalsIgnoreCase("no"))
		if(RateIncrement.cont>2){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Rate this application in Google Play!")
			   .setCancelable(false)
			   .setPositiveButton("Rate it!", new DialogInterface.OnClickListener() {
			      public void onClick(final DialogInterface dialog, final int id) {
			    	  // Committing "no" before opening the store listing keeps the prompt from
			    	  // appearing on later creations.
			    	  editor=settings.edit();
			    	  editor.putString("activar", "no");
			    	  editor.commit();
			    	  dialog.cancel();
			    	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorlatec.adam.aplicacion")));
			      }
			   })
			   .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
				   // Dismissing leaves the preference untouched, so the prompt returns on the next
				   // creation while the counter stays above 2.
				   public void onClick(final DialogInterface dialog, final int id) {				 
			    	  dialog.cancel();
			      }
			   }).setNeutralButton("Don't show it again", new DialogInterface.OnClickListener() {
				   public void onClick(final DialogInterface dialog, final int id) {
					   dialog.cancel();
					   editor=settings.edit();
				    	  editor.putString("activar", "no");
				    	  editor.commit();
				      }
				   });
			
			builder.create();
			builder.show();
		}
	      

		// Phones are locked to portrait and tablets to landscape; both branches style the action
		// bar the same way.
		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Drawable d = getResources().getDrawable(R.drawable.actionbar_style);
			ActionBar actionBar = getSupportActionBar();
			getSupportActionBar().setBackgroundDrawable(d);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Drawable d = getResources().getDrawable(R.drawable.actionbar_style);
			ActionBar actionBar = getSupportActionBar();
			getSupportActionBar().setBackgroundDrawable(d);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}
//metodo para saber si es dispositivo tablet o celular.
	boolean isTablet() {
		// Masking keeps just the screen size class, so large and xlarge screens both count as
		// tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
// Metodo para subir la imagen de la galeria.
	public void upload(View view) {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 is what onActivityResult checks to recognise this pick.
		startActivityForResult(i, 2);
	}
//Metodo para ir a la seccion de base de datos
	public void database(View view) {
		Intent open = new Intent(FirstActivity.this,
				MainActivity.class);
		startActivity(open);
	}
// Metodo para tarer el resultado de la galeria
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null result intent falls to the else branch and only resets the
		// flag.
		if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
			validateAction=1;
			Uri selectedImage = data.getData();
			// Asks the media provider for the file path column of the picked item, reads it from
			// the first row and decodes that file once the cursor is closed.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			imageFromUser = BitmapFactory.decodeFile(picturePath);
			try {
				// When the package is not installed the launch intent is null, startActivity
				// throws, and the catch shows the install toast instead of finishing.
				Intent LaunchIntent = getPackageManager()
						.getLaunchIntentForPackage("com.supercell.clashofclans");
				startActivity(LaunchIntent);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				WidgetsWindow.show(getApplicationContext(), WidgetsWindow.class,
						0);
				finish();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Please install Clash of Clans", Toast.LENGTH_LONG).show();
			}
		} else {
			validateAction=0;
		}
	}
	@Override
	public void onBackPressed() {
		// The interstitial is requested after the back press has been handled, reusing the request
		// built in onCreate, and the listener shows it only once it has loaded.
		super.onBackPressed();
		interstitial = new InterstitialAd(FirstActivity.this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id3));
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});
	}
}
