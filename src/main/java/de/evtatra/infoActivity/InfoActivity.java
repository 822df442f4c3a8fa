/*
 * Shows a fixed list of three info entries, each with an icon, title and subtitle, and opens a
 * separate screen for the tapped one. onCreate fills myListItems and hands it to the inner
 * adapter, which builds each row from that list by position. A tap is routed by reading the title
 * text back from the tapped row and comparing it with the three fixed titles.
 */
package de.evtatra.infoActivity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evtatra.R;

import java.util.List;
import java.util.Vector;

public class InfoActivity extends ListActivity {

	/**
	 * Read by the adapter's getView by index, so it must hold the same items, in the same order,
	 * as the list given to the adapter.
	 */
	private List<InfoListItem> myListItems; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info_list);

		// List order is display order; the first entry added appears at the top.
		myListItems = new Vector<InfoListItem>(0);
		InfoListItem impressum = new InfoListItem();
		impressum.setImage(R.drawable.icon_impressum);
		impressum.setTitle("Impressum");
		impressum.setSubtitle("");
		myListItems.add(impressum);
		
		InfoListItem nutzungsbedingungen = new InfoListItem();
		nutzungsbedingungen.setImage(R.drawable.info_nutzungsbedingungen);
		nutzungsbedingungen.setTitle("Nutzungsbedingungen");
		nutzungsbedingungen.setSubtitle("Nutzung, Bestellung, Datenschutz");
		myListItems.add(nutzungsbedingungen);
		
		InfoListItem kontakt = new InfoListItem();
		kontakt.setImage(R.drawable.info_kontakt);
		kontakt.setTitle("Kontakt");
		kontakt.setSubtitle("Fragen, Probleme oder Vorschläge?");
		myListItems.add(kontakt);
		
		// The adapter gets the same list object that getView indexes, which keeps the row
		// positions and the data aligned.
		MyInfoListAdapter adapter=new MyInfoListAdapter(this, R.layout.warengruppe_row, myListItems);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The target screen is chosen from the title shown in the row, so these strings must match
		// the titles set in onCreate exactly; a title that matches none of them does nothing.
		TextView textTitle = (TextView)v.findViewById(R.id.listtitle);
		if(textTitle.getText().toString().equals("Impressum"))
		{
			Log.d("test", "Impressum");
			Intent impressumIntent = new Intent(this, InfoImpressumActivity.class);
			startActivity(impressumIntent);
		}
		else if(textTitle.getText().toString().equals("Nutzungsbedingungen"))
		{
			Log.d("test", "Nutzungsbedingungen");
			Intent nutzungsbedingungenIntent = new Intent(this, InfoNutzungsbedingungenActivity.class);
			startActivity(nutzungsbedingungenIntent);
		}
		else if(textTitle.getText().toString().equals("Kontakt"))
		{
			Log.d("test", "Kontakt");
			Intent kontaktIntent = new Intent(this, InfoKontaktActivity.class);
			startActivity(kontaktIntent);
		}
	}
	
	public class MyInfoListAdapter extends ArrayAdapter<InfoListItem> {

		public MyInfoListAdapter(Context context, int textViewResourceId, List<InfoListItem> objects) {
			super(context, textViewResourceId, objects);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row=convertView;

			// A recycled row is refilled instead of inflated again; every view below is
			// overwritten, so no image or text from the previous entry stays visible.
			if(row==null){
				row=getLayoutInflater().inflate(R.layout.infolist_row, parent, false);     
			}

			ImageView imageView=(ImageView)row.findViewById(R.id.image);
			// Position 0 is the Impressum entry, 1 the terms entry and 2 the contact entry, as
			// added in onCreate.
			imageView.setImageResource(myListItems.get(position).getImage());


			TextView title=(TextView)row.findViewById(R.id.listtitle);
			title.setText(myListItems.get(position).getTitle());
			TextView subtitle=(TextView)row.findViewById(R.id.listsubtitle);
			subtitle.setText(myListItems.get(position).getSubtitle());

			return row;
		}
	}
}
