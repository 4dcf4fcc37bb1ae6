/*
 * Adapter that turns each JSON object of an array into a list row showing name, author and a
 * remotely loaded picture. getView reads the object at the row's position, records its image URL
 * in the static aldeas list and starts a LoadAsyncImages task. The task's handle is kept in the
 * image view's tag, so a recycled row can cancel it. The task downloads and decodes the picture
 * off the main thread, then sets it, or a placeholder, on the view if the view still exists.
 */
package com.dorlatec.adam.aplicacion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONAdapter extends BaseAdapter implements ListAdapter  {
	TextView name;
	private final Activity activity;
	private final JSONArray jsonArray;
	/**
	 * Image URLs of the rows that the newest adapter has bound, each once.
	 */
	public static ArrayList<String> aldeas = new ArrayList<String>();
	/**
	 * Counts getView calls that found an object at their position, whether or not the row was
	 * bound.
	 */
	int cont=0;
	Context context;
	public JSONAdapter(Activity activity, JSONArray jsonArray,Context context) {
		assert activity != null;
		assert jsonArray != null;
		this.context=context;
		this.jsonArray = jsonArray;		
		this.activity = activity;
		// aldeas is static, so building a new adapter empties the list collected by the previous
		// one.
		aldeas.clear();
	}
	
	public int getCount() {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return jsonArray == null ? null : jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		
		// optLong yields 0 when the object has no "id".
		return getItem(position).optLong("id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		if (convertView == null) {
			// A null convertView means there is nothing to recycle, so a fresh row is inflated
			// from list_v.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_v, null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.image);
		// A recycled row drops the download that its earlier row started.
		if (image.getTag() != null) {
			((LoadAsyncImages) image.getTag()).cancel(false);
		}
		TextView textName = (TextView) convertView.findViewById(R.id.name);
		TextView textNameFix = (TextView) convertView.findViewById(R.id.nameFix);
		TextView textAuthor = (TextView) convertView.findViewById(R.id.author);
		TextView textAuthorFix = (TextView) convertView.findViewById(R.id.authorFix);
		TextView textRatingFix = (TextView) convertView.findViewById(R.id.ratingFix);
		// The label typeface is loaded from assets and applied with a black shadow on every bind.
		Typeface fuenteSupercell=Typeface.createFromAsset(context.getAssets(), "fonts/supercell.ttf");
		textNameFix.setTypeface(fuenteSupercell);
		textNameFix.setShadowLayer(10, 0, 0, Color.BLACK);
		textAuthorFix.setTypeface(fuenteSupercell);
		textAuthorFix.setShadowLayer(10, 0, 0, Color.BLACK);
		textRatingFix.setTypeface(fuenteSupercell);
		textRatingFix.setShadowLayer(10, 0, 0, Color.BLACK);
		
		JSONObject json_data = getItem(position);
		
		if (json_data != null) {
			try {
				// Set values to Views
			
				if (!json_data.getString("name").equalsIgnoreCase("null")) {
				String imageUrl = json_data.getString("image");
				// The contains check stops a row that is bound again from adding its URL a second
				// time.
				if (!aldeas.contains(imageUrl)) {
					aldeas.add(imageUrl);
				}
				image.setTag(new LoadAsyncImages(image).execute(imageUrl));
				
				textName.setText(json_data.getString("name"));
				textAuthor.setText(json_data.getString("author"));
				}
				cont++;
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		}
		
		
		return convertView;
	}
	
	public static class LoadAsyncImages extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		 private final WeakReference<ImageView> imageViewReference;
		public LoadAsyncImages(ImageView bmImage) {
			this.bmImage = bmImage;
			imageViewReference=new WeakReference<ImageView>(bmImage);
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				// Any failure in opening or decoding leaves bitmap null, which onPostExecute turns
				// into the placeholder image.
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			 // A cancelled task's bitmap is discarded, so the view gets the placeholder rather
			 // than a picture for another row.
			 if (isCancelled()) {
		            result = null;
		        }
			
			if (imageViewReference != null){
		     // If the weak reference has been cleared, nothing is set.
		     ImageView imageView = imageViewReference.get();
		     if (imageView != null) {
		           if (result != null) {
					imageView.setImageBitmap(result);
					imageView.setBackground(null);
				} else {
					imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.noimage));
					imageView.setBackground(null);
				}
		     }
			}
				
			
		}
	}

}
