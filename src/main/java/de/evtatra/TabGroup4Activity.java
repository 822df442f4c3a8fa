/*
 * On creation, passes an intent for RegisterActivity to the inherited startChildActivity under the
 * name "RegisterActivity".
 */
package de.evtatra;

import android.content.Intent;
import android.os.Bundle;

public class TabGroup4Activity extends TabGroupActivity 
{    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    startChildActivity("RegisterActivity", new Intent(this, RegisterActivity.class));
	}
}
