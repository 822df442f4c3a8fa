/*
 * When created, this tab group starts ProfileLoginActivity as its child activity under the name
 * "ProfileLoginActivity".
 */
package de.evtatra;

import android.content.Intent;
import android.os.Bundle;

public class TabGroup2Activity extends TabGroupActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	startChildActivity("ProfileLoginActivity", new Intent(this, ProfileLoginActivity.class));
	}
}
