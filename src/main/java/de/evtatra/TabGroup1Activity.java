package de.evtatra;

import android.content.Intent;
import android.os.Bundle;

public class TabGroup1Activity extends TabGroupActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// Opens the postal code search as this tab's first child.
    	startChildActivity("HomeActivity", new Intent(this, HomeActivity.class));
	}
}
