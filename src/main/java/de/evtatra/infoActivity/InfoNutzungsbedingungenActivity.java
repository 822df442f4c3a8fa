/*
 * Shows the terms of use as a web page in a zoomable WebView with JavaScript on, mirroring load
 * progress in the window, and sets the page heading from a string resource.
 */
package de.evtatra.infoActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import de.evtatra.R;

public class InfoNutzungsbedingungenActivity extends Activity {

	private void setPageTitle()
	{
		// The heading view is looked up after setContentView; if the layout has no such view, the
		// heading is left as it is.
		TextView tv = (TextView) this.findViewById(R.id.impressum_title);
		if (tv != null) {
			tv.setText(this.getString(R.string.eula_string));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Reuses the impressum layout, so the WebView is found under the same id.
		setContentView(R.layout.info_impressum);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		WebView webView = (WebView) findViewById(R.id.info_text); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(getString(R.string.nutzungsbedingungen_URL));
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
		   public void onProgressChanged(WebView view, int progress) {
		     activity.setTitle("Loading...");
		     // Maps 0 to 100 onto the window's 0 to 10000 range, so 30 becomes 3000.
		     activity.setProgress(progress * 100);
		     if(progress == 100) {
		        activity.setTitle(R.string.app_name);
		     }
		   }
		});
		setPageTitle();
	}
	
	public void backClicked(View v)
	{
		finish();
	}
}
