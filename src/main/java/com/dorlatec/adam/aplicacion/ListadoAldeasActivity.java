/*
 * Paged list screen. It maps the type label from the launching intent to a numeric code, then
 * POSTs town, type and page number to a server and binds the returned JSON array to the ListView
 * through JSONAdapter. Next and Previous footer buttons move the cont page counter and start a new
 * MyAsyncTask; a successful page updates shown, and a failed one rolls cont back to it.
 * MyAsyncTask shows asycdialog in onPreExecute and dismisses it after binding, while onPause
 * dismisses and clears it, which is why each button click creates a new dialog. Tapping a row
 * opens VisualizarAldeaActivity with that row's name and image URL.
 */
package com.dorlatec.adam.aplicacion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appfireworks.android.track.AppTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Paged list of bases for one town level and type. Each page is fetched by POST and shown through
 * JSONAdapter.
 */
public class ListadoAldeasActivity extends ActionBarActivity {
	public ListView list;
	TextView basetype;
	/**
	 * Last successfully parsed page; row clicks index into it, so it has to match the adapter on
	 * screen.
	 */
	JSONArray contenido;
	ProgressBar pb;
	ProgressDialog asycdialog;
	AsyncTask async;
	LinearLayout admob;
	/**
	 * Town label from the intent, sent as the "town" form field.
	 */
	String aldea = "";
	/**
	 * Holds the type label until onCreate replaces it with the numeric code sent as "type".
	 */
	String tipo = "";
	/**
	 * Page number as text for the "numpage" form field, set from cont before each button-driven
	 * load.
	 */
	String page = "0";
	TextView town;
	/**
	 * Zero-based page counter moved by the footer buttons.
	 */
	int cont = 0;
	/** Page the list shows; cont goes back to it when a page fails to load. */
	int shown = 0;
	Button btnLoadLess;
	Activity act=this;
	InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_aldeas);
		Drawable d = getResources().getDrawable(R.drawable.actionbar_style2);
		admob = (LinearLayout) findViewById(R.id.admob);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial = new InterstitialAd(ListadoAldeasActivity.this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitial.loadAd(adRequest);
		// The interstitial is shown as soon as it loads, on top of the list.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		});

		asycdialog = new ProgressDialog(ListadoAldeasActivity.this);
		// Cancelling this first loading dialog, for instance with Back, closes the screen; dialogs
		// made by the footer buttons do not carry this listener.
		asycdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		if (!isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setBackgroundDrawable(d);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		list = (ListView) findViewById(R.id.lista);
		final Button btnLoadMore = new Button(this);
		btnLoadLess = new Button(this);
		btnLoadMore.setText("Next");
		btnLoadLess.setText("Previous");
		// Page 0 has no previous page, so Previous starts hidden.
		btnLoadLess.setVisibility(View.INVISIBLE);
		list.addFooterView(btnLoadMore);
		list.addFooterView(btnLoadLess);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onPause nulls asycdialog and onPreExecute calls show on it, so a fresh dialog is
				// built before each load.
				asycdialog = new ProgressDialog(ListadoAldeasActivity.this);
				cont++;
				page = "" + cont;
				// From page 0, Next sets cont and page to 1 and reveals Previous.
				if (cont >= 1) {
					btnLoadLess.setVisibility(View.VISIBLE);
				}
				async = new MyAsyncTask().execute(
						"http://apps.townhall.example/coc/getaldeas.php");
			}
		});
		btnLoadLess.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				asycdialog = new ProgressDialog(ListadoAldeasActivity.this);
				cont--;
				page = "" + cont;
				// Going back to page 0 hides Previous again, e.g. cont 1 becomes 0.
				if (cont < 1) {
					btnLoadLess.setVisibility(View.INVISIBLE);
				}
				async = new MyAsyncTask().execute(
						"http://apps.townhall.example/coc/getaldeas.php");
			}
		});
		town = (TextView) findViewById(R.id.textView2);
		basetype = (TextView) findViewById(R.id.textView);
		Typeface fuenteSupercell=Typeface.createFromAsset(getAssets(), "fonts/supercell.ttf");
		// The intent has to carry both "TH" and "TIPO"; the raw type label is displayed before it
		// is replaced by its code.
		aldea = getIntent().getStringExtra("TH");
		town.setText(aldea);
		town.setTypeface(fuenteSupercell);
		tipo = getIntent().getStringExtra("TIPO");
		basetype.setText(tipo);
		basetype.setTypeface(fuenteSupercell);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		// Compared without case: Defense maps to 2, Farming to 1, Hybrid to 3, and any other label
		// to 4.
		if (tipo.equalsIgnoreCase("Defense")) {
			tipo = "2";
		} else if (tipo.equalsIgnoreCase("Farming")) {
			tipo = "1";
		} else if (tipo.equalsIgnoreCase("Hybrid")) {
			tipo = "3";
		} else {
			tipo = "4";
		}
		// The initial load for page 0 uses the dialog built above, which has the cancel listener.
		async = new MyAsyncTask()
				.execute("http://apps.townhall.example/coc/getaldeas.php");

				
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
					try {
						Intent a = new Intent(act, VisualizarAldeaActivity.class);
						// A position past the end of contenido makes getJSONObject throw, and the
						// catch ignores the tap.
						String nameTH = contenido.getJSONObject(position).getString(
								"name");
						String url = contenido.getJSONObject(position).getString("image");
						a.putExtra("imagen", url);
						a.putExtra("name", nameTH);
						startActivity(a);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		});
	}

	// POST info from activity/fragment and retorno string JSON.
	public String post(String posturl) {
		// Returns the response body, or the text "error" on any failure. That text fails JSON
		// parsing, so the previous adapter and its page stay in place.
		String s = "";
		try {
			// A new client is made for each request and sends a URL-encoded form; its connection
			// manager is shut down after the body is read.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(posturl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("town", aldea));
			params.add(new BasicNameValuePair("type", tipo));
			params.add(new BasicNameValuePair("numpage", page));
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse resp = httpclient.execute(httppost);
			HttpEntity ent = resp.getEntity();
			s = EntityUtils.toString(ent);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			s = "error";
		}
		return s;
	}

	private class MyAsyncTask extends AsyncTask<String, String, String> {

		// En doInBackground enviamos la info a post
		@Override
		protected String doInBackground(String... params) {
			return post(params[0]);
		}

		@Override
		protected void onPostExecute(String json) {
			// The progress bar covers only the first load; once hidden it stays gone.
			pb.setVisibility(View.GONE);
			try {
				contenido = new JSONArray(json);
				Log.v("JSON", contenido.toString());
				JSONAdapter adapter = new JSONAdapter(
						ListadoAldeasActivity.this, contenido,
						getApplicationContext());
				list.setAdapter(adapter);
				// Recording the page only after the adapter is set keeps shown equal to the page
				// on screen.
				shown = cont;
			} catch (JSONException e) {
				e.printStackTrace();
				// The list still shows the last page, so the counter and Previous go back to it.
				cont = shown;
				page = "" + cont;
				btnLoadLess.setVisibility(cont < 1 ? View.INVISIBLE : View.VISIBLE);
				Toast.makeText(ListadoAldeasActivity.this, "Could not load the page", Toast.LENGTH_SHORT).show();
			}

			// The dialog may already be dismissed or null if the activity paused during the load.
			if (asycdialog != null && asycdialog.isShowing()) {
				asycdialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			asycdialog.setMessage("Loading...");
			asycdialog.show();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	boolean isTablet() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop the appFirework tracker when it is no longer in focus
		if (!isFinishing()) {
			AppTracker.pause(getApplicationContext());
		}
		// Dismiss the progress dialog when user navigates away from
		// current activity
		if (asycdialog != null && asycdialog.isShowing()) {
			asycdialog.dismiss();
		}
		asycdialog = null;
	}

	/**
     * appFirework activity integration
     */
    @Override
    public void onResume() {
        super.onResume();
        // On resume of the activity, start the appFirework tracker
        AppTracker.resume(getApplicationContext());
    }
	@Override
	public void onBackPressed() {
		// Leaving by Back adds to the shared counter that FirstActivity checks for its rating
		// prompt, then finishes without calling super.
		RateIncrement.cont++;
		finish();
	}

    /**
     * appFirework activity integration
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isFinishing()) {
            AppTracker.closeSession(getApplicationContext(), true);
        }
    }

}
