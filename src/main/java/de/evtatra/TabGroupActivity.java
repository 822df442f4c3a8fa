package de.evtatra;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

/**
 * Tab-Inhalt, der seine Screens als eingebettete Kinder führt: jedes Kind wird über den
 * LocalActivityManager gestartet und sein Fenster als eigener Inhalt gezeigt. Zurück (oder finish()
 * eines Kindes) kehrt zum vorherigen Kind zurück.
 */
public class TabGroupActivity extends ActivityGroup {

	/*
	 * Ids der Kinder in der Reihenfolge, in der sie gestartet wurden
	 */
	private ArrayList<String> idList = new ArrayList<String>();

	public TabGroupActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * Bettet das Kind ein und zeigt sein Fenster
	 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			idList.remove(id);
			idList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/*
	 * Ein Kind beendet sich: das vorherige Kind wird wieder gezeigt, beim ersten endet die Gruppe
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = idList.size() - 1;
		if (index < 1) {
			finish();
			return;
		}
		manager.destroyActivity(idList.remove(index), true);
		String lastId = idList.get(index - 1);
		Window window = manager.startActivity(lastId, manager.getActivity(lastId).getIntent());
		setContentView(window.getDecorView());
	}

	@Override
	public void onBackPressed() {
		if (idList.isEmpty()) {
			super.onBackPressed();
			return;
		}
		getLocalActivityManager().getActivity(idList.get(idList.size() - 1)).finish();
	}
}
