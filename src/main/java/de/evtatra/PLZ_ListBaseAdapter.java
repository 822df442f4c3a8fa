/*
 * Shows the postal-code strings it shares with HomeActivity as rows of R.layout.plz_row, one
 * string per row in the itemname text view. Reads the list on every call, so its owner changes it
 * in place and calls notifyDataSetChanged.
 */
package de.evtatra;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PLZ_ListBaseAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<String> data;
    /**
     * Static, and reassigned by each new adapter from that adapter's activity.
     */
    private static LayoutInflater inflater = null;

    public PLZ_ListBaseAdapter(Activity a, ArrayList<String> d)
    {
        activity = a;
        data = d;
        inflater =
                (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View vi = convertView;
        ViewHolder holder;
        // New rows get a ViewHolder stored as the view tag, so reused rows skip findViewById.
        if (convertView == null)
        {

            vi = inflater.inflate(R.layout.plz_row, null);
            holder = new ViewHolder();

            holder.listname_text = (TextView) vi.findViewById(R.id.itemname);
            vi.setTag(holder);
        }
        else
        {

            holder = (ViewHolder) vi.getTag();
        }
        if (!data.isEmpty())
        {

            if (data.size() > position)
            {
                // A null entry leaves whatever text a reused row already showed.
                if (data.get(position) != null)
                {
                    holder.listname_text.setText(data.get(position));
                }
            }
        }
        else
        {
            holder.listname_text.setText("");
        }
        return vi;
    }

    public static class ViewHolder
    {
        public TextView listname_text;

    }
}
