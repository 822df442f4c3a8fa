/*
 * When created, this tab group starts InfoActivity from the infoActivity package as its child,
 * registered under the name "InfoActivity".
 */
package de.evtatra;

import android.content.Intent;
import android.os.Bundle;

import de.evtatra.infoActivity.InfoActivity;

public class TabGroup3Activity extends TabGroupActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	startChildActivity("InfoActivity", new Intent(this, InfoActivity.class));
	}
}
