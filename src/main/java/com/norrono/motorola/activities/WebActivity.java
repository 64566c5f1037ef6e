/*
 * Shows the link passed in the "link_url" intent extra. A URL ending in .pdf is handed to another
 * app with ACTION_VIEW; any other URL is loaded in an in-app WebView with JavaScript on and a
 * progress bar. Both paths set the WENT_TO_WEB flag in a preferences file named after the class,
 * and Back removes it. onRestart finishes the activity and onStart then returns early, so coming
 * back from the external viewer closes this screen. onStop saves the current url in the same file.
 */
package com.norrono.motorola.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrono.motorola.R;

public class WebActivity extends BaseActivity {

	/**
	 * Preference key for the flag that is set when a link is opened and removed on Back.
	 */
	public static String WENT_TO_WEB = "went_to_web";

	private SharedPreferences prefs;
	private TextView tvTitle;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_web);

		tvTitle = (TextView) findViewById(R.id.tv_web_title);
		tvTitle.setText(R.string.loading);

		ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WebActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onRestart has just finished this activity; nothing is opened again.
		if (isFinishing()) {
			return;
		}
		prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
		url = getIntent().getStringExtra("link_url");
		// Si es un archivo se abre con el navegador predeterminado
		if (url.endsWith(".pdf")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(WENT_TO_WEB, true);
			editor.apply();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			initWebView();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(null, "On restart");
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Fetched again because onStart may return before setting prefs when the activity is
		// finishing.
		prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("link_url", url);
		editor.apply();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		final ProgressBar pbWeb = (ProgressBar) findViewById(R.id.pb_web);
		final WebView webview = (WebView) findViewById(R.id.wv_link);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pbWeb.setProgress(progress);
				Log.d("progress", "" + progress);
				// At 100 the page is done: the loading placeholder becomes the page title and the
				// bar is hidden.
				if (progress == 100) {
					tvTitle.setText(webview.getTitle());
					pbWeb.setVisibility(View.GONE);
				}
			}
		});

		webview.getSettings().setJavaScriptEnabled(true);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(WENT_TO_WEB, true);
		editor.apply();
		webview.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The flag is removed before the default back handling finishes the activity.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(WENT_TO_WEB);
		editor.apply();
		super.onBackPressed();
	}
}
