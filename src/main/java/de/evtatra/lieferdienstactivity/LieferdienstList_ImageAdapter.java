/*
 * Binds a list of LieferdienstItem objects to list rows. Each row shows name, street, opening
 * hours, open or closed status, a pickup-only label, a star rating with its count, and a logo
 * loaded through ImageLoader. Rows are recycled through a ViewHolder kept in the view tag, so
 * every field is rewritten on each bind. A selected position can be stored, and setting it redraws
 * the list, but getView never reads it.
 */
package de.evtatra.lieferdienstactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.evtatra.ImageLoader;
import de.evtatra.R;

import java.util.List;

public class LieferdienstList_ImageAdapter extends BaseAdapter 
{
    private Activity activity;
    private List<LieferdienstItem> data;

    /**
     * Static, so one inflater is shared by all instances, and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    
	/**
	 * A value of -1 means no row is selected.
	 */
	private int _selectedPosition=-1;

    public LieferdienstList_ImageAdapter(Activity a, List<LieferdienstItem> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the item, so callers needing the item must index the
     * data list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public void setSelectedPosition(int pos){
    	_selectedPosition = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }
    
    public int getSelectedPosition(){
    	return _selectedPosition;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A new row is inflated and its child views are looked up only when there is no row to
        // recycle; otherwise the holder stored in the tag is reused.
        if(convertView==null)
        {
        	vi = inflater.inflate(R.layout.lieferdienst_row, null);
        	holder = new ViewHolder();
        	holder.listname_text = (TextView) vi.findViewById(R.id.listname);
        	holder.liststrasse_text=(TextView) vi.findViewById(R.id.liststrasse);
        	holder.listzeit_text=(TextView) vi.findViewById(R.id.listzeit);
        	holder.liststatus_text=(TextView) vi.findViewById(R.id.liststatus);
        	holder.ratingbar=(RatingBar) vi.findViewById(R.id.RatingBar01);    
        	holder.rating_text=(TextView)vi.findViewById(R.id.bewertungsAnzahl);
        	holder.image=(ImageView)vi.findViewById(R.id.image);
        	holder.nurabholung=(TextView)vi.findViewById(R.id.nurabholung);
        	vi.setTag(holder);
        }
        else
        	holder=(ViewHolder)vi.getTag();
        holder.listname_text.setText(data.get(position).getName());
        holder.liststrasse_text.setText(data.get(position).getStrasse());
        // All four time fields must be non-null here because trim is called on each.
        String anfang1=data.get(position).getZeitAnfang1().trim();
        String anfang2=data.get(position).getZeitAnfang2().trim();
        String ende1=data.get(position).getZeitEnde1().trim();
        String ende2=data.get(position).getZeitEnde2().trim();
        // With no second start time, one line is shown, or nothing if the first start time is also
        // empty. For example, 11:00 and 14:00 give "11:00 - 14:00 Uhr". Otherwise both ranges are
        // shown on two lines.
        if(anfang2.equals(""))
        {
        	if(anfang1.equals(""))
		    {
		     	holder.listzeit_text.setText("");
		    }
		     else  
		     	holder.listzeit_text.setText(anfang1+" - "+ende1+" Uhr");
        }
        else
        {
		     holder.listzeit_text.setText(anfang1+" - "+ende1+" Uhr\n"+anfang2+" - "+ende2+" Uhr");
        }
		// Only the exact lowercase "open" shows the green text; any other value, or a different
		// letter case, counts as closed.
		if(data.get(position).getStatus().equals("open"))
		{
			holder.liststatus_text.setTextColor(Color.rgb(16, 117, 16));
		    holder.liststatus_text.setText("Shop ist geöffnet"); 
		} 
		else 
		{
			holder.liststatus_text.setTextColor(Color.RED);
		    holder.liststatus_text.setText("Shop ist geschlossen");
		}        
		
		// A lieferung value of 3 shows the pickup-only label. Any other value hides it explicitly,
		// because a recycled row may still show it.
		if(data.get(position).getLieferung()==3)
		{
			holder.nurabholung.setVisibility(View.VISIBLE);
		}else
		{
			holder.nurabholung.setVisibility(View.GONE);
		}

		
		// Rating arrives as a percentage and is scaled to five stars
		Float bewertung = Float.parseFloat(data.get(position).getBewertung()); 
		// The rating is scaled from 100 to 5, so a bewertung of 80 gives 80/100*5 = 4.0 stars; a
		// null or non-numeric bewertung makes parseFloat throw.
		holder.ratingbar.setRating(bewertung/100*5);
		holder.rating_text.setText(data.get(position).getBewertungsStatus()+"x bewertet");
		 
		holder.image.setTag(data.get(position).getLogo());

		   imageLoader.DisplayImage(data.get(position).getLogo(), activity, holder.image);
        return vi;
    }
    
    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    public static class ViewHolder{
        public TextView listname_text;
        public TextView liststrasse_text;
        public TextView listzeit_text;
        public TextView liststatus_text;
        public RatingBar ratingbar;
        public TextView rating_text;
        public ImageView image; 
        public TextView nurabholung; 
    }

}
