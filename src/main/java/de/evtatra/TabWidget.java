package de.evtatra;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Hauptklasse von Frischer Geht's net
 * 
 * TabWidget baut die Tabs auf und stellt das Optionsmenü bereit. Die eingebundenen
 * Tab-Views erben von "TabGroupActivity"
 * 
 * Wir überprüfen in diesem Zusammenhang auf Updates und beenden die App, wenn die Version zu alt ist (!)
 */
public class TabWidget extends TabActivity implements Runnable
{

	/*
	 * Handle um einen Thread zu starten, der auf die Versions-Abfrage eines Servers wartet
	 */
	private Handler _versionCheckWaitHandler = null;
	
	/*
	 * Ergebnis der Versonsabfrage
	 */
	private VersionChecker.VersionCheckResult _theCheckResult = VersionChecker.VersionCheckResult.VersionIsUpToDate;

	/*
	 * Ein MessageBox Objekt, das in diesem Fall im Rahmen der Versionierungsprüfung verwendet wird
	 */
	private AlertDialog _theMessageBox = null;
	
	/*
	 * Wenn wir true sind, sollen wir die App beenden, wenn die Message-Box weggedrückt wird
	 */
	private boolean _endApplication = false;
	
	/**
	 * Set only by the handler once a result has been handled; a new activity instance starts at
	 * false and checks again.
	 */
	private boolean _didCheckForUpdate = false;
	
	/*
	 * Macht den Prolog für Messageboxen, ohne für diese Dialoge spezielle Steuerdaten zuweisen zu können
	 */
	private void showMessageBoxPrologue()
	{
    	// Each call builds a new dialog and drops the reference to any earlier one.
    	_theMessageBox = new AlertDialog.Builder(this).create();
    	_theMessageBox.setTitle(getString(R.string.app_name)); 
		_theMessageBox.setButton("ok", new DialogInterface.OnClickListener() 
		{			
			// Runs on the UI thread when the user taps, and reads _endApplication at that moment.
			public void onClick(DialogInterface dialog, int which) 
			{
				// Wenn wir jetzt das Programm beenden sollen, wirds getan: finish();
				if (_endApplication) finish();				
			}
		});
	}
	
	/*
	 * Zeigt im Fall von Version-Check das Ergebnis als MessageBox
	 */
	private void showUpdateAvailableDialog() 
	{
		showMessageBoxPrologue();
		_theMessageBox.setMessage(getString(R.string.update_available_string));
		_theMessageBox.show();			
	}

	/*
	 * Zeigt an, dass die verwendete Version zu alt ist, und man sich in jedem Fall ein Update herunterladen muss
	 */
	private void showVersionTooOldDialog() {		
		showMessageBoxPrologue();
		_theMessageBox.setMessage(getString(R.string.version_too_old_string));
		// Only the button closes it, and so ends the app.
		_theMessageBox.setCancelable(false);
		_theMessageBox.show();		
		// Setting this after show() still works: the button listener reads it only when tapped,
		// and then ends this activity.
		_endApplication = true;
	}

	/*
	 * Startet einen Thread, der auf einen Server zugreift, und sich nach der Version der App erkundigt
	 */
	private void startVersionCheckThread ()
	{
		Thread thread = new Thread (this);
		thread.start();		
	}
	
	/*
	 * Baut ein Handle, um im Rahmen der Versionskontrolle auf das Ende des ServerChecks zu warten
	 */
	private void buildVersionCheckWaitHandler()
	{			
		// Created in onCreate, so it is bound to the UI thread's looper; handleMessage runs there
		// and may show dialogs.
		_versionCheckWaitHandler = new Handler (){
	            @Override
	            public void handleMessage (Message msg)
	            {
					// Wenn der letzte Check ergeben hat, dass man ein Update finden muss (selbst suchen), dann wird
					// ein Dialog angezeigt
					switch (_theCheckResult)
					{
						// VersionIsUpToDate, which includes every failed check, shows nothing.
						case VersionIsALittleOld:
							showUpdateAvailableDialog();
							break;
						case VersionIsTooOldToBeUsed:
							showVersionTooOldDialog();							
							break;
						default:
							break;
					}
					
					_didCheckForUpdate = true;
            }
		};
	}
	
	
	
	/**
	 * Tab indicator with the icon above a centered 13sp label and 10px of top padding.
	 */
	private class TabView extends LinearLayout 
	{
    	public TabView(Context c, int iconResource, int labelResource) 
    	{
    		super(c);    		
    		
    		ImageView iv = new ImageView(c);
    		iv.setImageResource(iconResource);
    		
    		TextView tv = new TextView(c);
    		tv.setText(labelResource);
    		tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setTextColor(getResources().getColorStateList(R.drawable.tabbar_fontcolors));
    		tv.setTextSize(13);
    		 
    		setOrientation(LinearLayout.VERTICAL);
    		addView(iv);
    		addView(tv);
    		// None of the four tabs built in onCreate uses tb_tab00, so each one gets the custom
    		// background below.
    		setPadding(0,10,0,0);
    		
    		// Der Welcome-Tab behält den Standard-Hintergrund, alle anderen Tabs bekommen einen eigenen
    		if (labelResource!=R.string.tb_tab00)
    			setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_backgroundcolors));
    	}
	}
		

	/*
	 * Wird erstmal aufgerufen, wenn das ganze Tab-Gedöns losgeht.
	 * 
	 * Baut die UI auf und startet die Versionsprüfung
	 * 
	 * 
	 * (non-Javadoc)
	 * @see android.app.TabActivity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);
        TabHost tabHost = getTabHost();
        
        new TabView(this, R.drawable.ic_tab_search, R.string.tb_tab01 );
        
        // =-=-=-=-=-=-=-=-=-=-=-=-=-=- Tab 01 - Suchen =-=-=-=-=-=-=-=-=-=
        Intent intent = new Intent().setClass(this, TabGroup1Activity.class);
        TabHost.TabSpec spec = tabHost.newTabSpec(getString(R.string.tb_tab01))
                        .setIndicator( new TabView( this, R.drawable.ic_tab_search, R.string.tb_tab01) )
                        .setContent(intent);
        // Tab index follows insertion order: search 0, profile 1, register 2, imprint 3. The tag
        // is the localized label string.
        tabHost.addTab(spec);

        // =-=-=-=-=-=-=-=-=-=-=-=-=-=- Tab 02 - Mein Profil =-=-=-=-=-=-=-=-=-=
        intent = new Intent().setClass(this, TabGroup2Activity.class);
        spec = tabHost.newTabSpec(getString(R.string.tb_tab02))
                        .setIndicator( new TabView( this, R.drawable.ic_tab_profile, R.string.tb_tab02) )
                        .setContent( intent );
        tabHost.addTab(spec);

        // =-=-=-=-=-=-=-=-=-=-=-=-=-=- Tab 04 - Registrieren =-=-=-=-=-=-=-=-=-=
        intent = new Intent().setClass(this, TabGroup4Activity.class);
        spec = tabHost.newTabSpec(getString(R.string.tb_tab04))
                        .setIndicator( new TabView( this, R.drawable.ic_tab_registrieren, R.string.tb_tab04) )
                        .setContent( intent );
        tabHost.addTab(spec);
        
        // =-=-=-=-=-=-=-=-=-=-=-=-=-=- Tab 03 - Impressum =-=-=-=-=-=-=-=-=-=
        intent = new Intent().setClass(this, TabGroup3Activity.class);
        // Added last, so imprint is index 3 even though its resource is tb_tab03 and
        // registration's is tb_tab04.
        spec = tabHost.newTabSpec(getString(R.string.tb_tab03))
                        .setIndicator( new TabView( this, R.drawable.ic_tab_imprint, R.string.tb_tab03) )
                        .setContent( intent );
        tabHost.addTab(spec);        
        
        // Ersten Tab auswählen
        tabHost.setCurrentTab(0);
        
        
        /*
         * Baue das Versions-Thread und lass' die App beenden, wenn die Version zu alt ist
         */
        if ( !_didCheckForUpdate )
        {        	        
        	// The handler must exist before the thread starts; run() skips sending when it is
        	// still null, and the result is then lost.
        	buildVersionCheckWaitHandler();
	        startVersionCheckThread();
        }
    }
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.optionsmenu, menu);
		return true;
	}//onCreateOptionsMenu	
	
	/**
	 * Returning false for other items leaves them unconsumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId()){
			
			case R.id.opt_appBeenden:
				this.finish();
				return true;
				
				
			default: return false;
		
		}
		
	}

	
	/*
	 * Prüft die Version und benachrichtigt danach den Handler
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{		
		// Runs on the background thread. The result is written before the message is sent, so
		// handleMessage reads the new value.
		_theCheckResult = doVersionCheck();
		if (_versionCheckWaitHandler != null)
      	{                
                Message theMessage = Message.obtain();                
                _versionCheckWaitHandler.sendMessage (theMessage);
      	}				
	}

	/*
	 * Tut alles rund um die Versionskontrolle
	 */
	private VersionChecker.VersionCheckResult doVersionCheck() {
		// Network access and parsing happen here, off the UI thread. Failures come back as
		// VersionIsUpToDate.
		return new VersionChecker (this).doVersionCheck();
	}

}
