package org.android.manhua.three;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows the bundled help page in a full-screen WebView with zoom enabled.
 */
public class mp3tuneHelp extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		WebView myView = new WebView(this);
		WebSettings webSettings = myView.getSettings();
        
		webSettings.setJavaScriptEnabled(true);   //enable javascript                   
		webSettings.setBuiltInZoomControls(true); //enable zoom control
		webSettings.setSupportZoom(true); 
		// Keeps help text readable at the far default zoom.
		webSettings.setMinimumFontSize(24); //minimum font size
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); //default zoom density
        
		myView.loadUrl("file:///android_asset/help.html");
		setContentView(myView);
		
	}

	@Override
	protected void onDestroy() {
	 // Only delegates; nothing extra to release.
	 super.onDestroy();
	}
	
}
