package de.evtatra.anmerkungenActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.evtatra.GlobalSettings;
import de.evtatra.R;

/**
 * In der AnmerkungenActivity kann der Nutzer eigene Anmerkungen zur Bestellung eintragen.
 * Folgende Optionen sind verfügbar:
 * - Zurück
 * - Anmerkungen übernehmen
 */
public class AnmerkungenActivity extends Activity {
	
	private GlobalSettings globalSettings;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anmerkungen);
        
        // Zugriff auf globale Parameter
    	globalSettings = (GlobalSettings) getApplicationContext();
    	
        EditText tv = (EditText) findViewById(R.id.anmerkungenText);
        // Both branches end with the stored text shown in the field.
        if (!globalSettings.getAnmerkungen().equals(""))
        {
        	tv.setText(globalSettings.getAnmerkungen());
        }
        else
        {
        	tv.setText("");
        }
    }
    
    /**
     * Abbruch Button.
     * @param v
     */
    public void abbrechenClicked(View v) 
    {
    	// Leaves the stored notes unchanged.
    	finish();
    }
    
    /**
     * Fertig Button, übernimmt die Anmerkungen.
     * @param v
     */
    public void fertigClicked(View v)
    {
    	EditText text = (EditText) findViewById(R.id.anmerkungenText);
    	
    	// Overwrites the stored notes, even with an empty string.
    	globalSettings.setAnmerkungen(text.getText().toString());
    	
    	finish();
    }
}
