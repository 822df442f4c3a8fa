/*
 * Shows a web page whose address comes from a string resource in a zoomable WebView with
 * JavaScript on, mirroring its load progress in the window title and progress bar.
 */
package de.evtatra.infoActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.evtatra.R;

public class InfoImpressumActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.info_impressum);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		WebView webView = (WebView) findViewById(R.id.info_text); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(getString(R.string.impressum_URL));
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
		   public void onProgressChanged(WebView view, int progress) {
		     activity.setTitle("Loading...");
		     // WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so 45
		     // becomes 4500; at 100 the title returns to the app name.
		     activity.setProgress(progress * 100);
		     if(progress == 100) {
		        activity.setTitle(R.string.app_name);
		     }
		   }
		});
	}
	
	public void backClicked(View v)
	{
		finish();
	}
}
