/*
 * Shows a delivery service's name, street, plz, linkVar and session id from the starting intent's
 * string extras, then briefly toasts its int extra shopid. The extras bundle must be present. A
 * missing string key leaves its field empty.
 */
package de.evtatra.lieferdienstactivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import de.evtatra.R;

public class LieferdienstShowDetails extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        TextView detailsName=(TextView)findViewById(R.id.detailsname);
        TextView detailsStrasse=(TextView)findViewById(R.id.detailsstrasse);
        TextView detailsPlz=(TextView)findViewById(R.id.detailsplz);
        TextView detailsLinkvar=(TextView)findViewById(R.id.detailslinkvar);
        TextView detailsSessionid=(TextView)findViewById(R.id.detailssid);
        // Use the Bundle class to extract the intent extras
        Bundle myExtras = getIntent().getExtras();
        detailsName.setText(myExtras.getString("keyName"));
        detailsStrasse.setText(myExtras.getString("keyStrasse"));
        detailsPlz.setText(myExtras.getString("keyPlz"));
        detailsLinkvar.setText(myExtras.getString("keyLinkvar"));
        detailsSessionid.setText(myExtras.getString("sessionid"));
        
        // This is read with getInt, so a missing shopid, or one stored under another type, yields
        // 0.
        int shopid = getIntent().getExtras().getInt("shopid");
        Toast toast = Toast.makeText(LieferdienstShowDetails.this,"Shop: " +shopid, Toast.LENGTH_SHORT);
        toast.show();
        
    }
}
