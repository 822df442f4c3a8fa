/*
 * Feeds an expandable list of ingredient groups whose rows show a name, subtitle, price and check
 * mark. Group headers come from five parallel lists that share an index with the children list, so
 * group i's title, subtitle, free count, minimum and requirement text all sit at position i, and
 * addItem keeps them in step. Row check marks come from a separate per-group list of selected
 * entries, set through setCheckBox_Array and matched to rows by ID.
 */
package de.evtatra.produktdialogSize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.evtatra.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ExpandableList_produktSize_Adapter extends BaseExpandableListAdapter {

	/**
	 * The 0 before the point keeps a leading zero and .00 forces two decimals, so a price of 0.5
	 * shows as 0.50 and 2 as 2.00.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("#0.00"); 
	/**
	 * Selected entries per group, indexed by group position like children; while it stays empty,
	 * getChildView skips the check-mark step entirely.
	 */
	private List<List<Zutaten_Preisgruppe_Belaege>> groupList = new Vector<List<Zutaten_Preisgruppe_Belaege>>(0); 
	private Context context;
	private ArrayList<String> groups;
	private ArrayList<String> groupsSubtitle;
	private ArrayList<String> groupsRequires;
	private ArrayList<Integer> groupsForFree;
	private ArrayList<Integer> groupsMinArticles;
	private ArrayList<ArrayList<ExpandableList_produktSize_Item>> children;

	public ExpandableList_produktSize_Adapter(Context context, ArrayList<String> groups,ArrayList<String> groupsSubtitle, ArrayList<Integer> groupsForFree, ArrayList<Integer> groupsMinArticles, ArrayList<String> groupsRequires, ArrayList<ArrayList<ExpandableList_produktSize_Item>> children) {
		this.context = context;
		this.groups = groups;
		this.groupsSubtitle = groupsSubtitle;
		this.groupsRequires = groupsRequires;
		this.groupsForFree = groupsForFree;
		this.groupsMinArticles = groupsMinArticles;
		this.children = children;
	}
	
	public boolean areAllItemsEnabled(){  
	    return true;   
	}   

	/**
	 * Once this list is non-empty it needs one entry per group, because getChildView reads it at
	 * every group position it draws.
	 */
	public void setCheckBox_Array(List<List<Zutaten_Preisgruppe_Belaege>> groupList){
		this.groupList = groupList;
	}

	/**
	 * Group metadata is taken from the first item that names a group; later items of that group
	 * only add a child. Example: with no groups yet, an item of group A makes groups [A] and index
	 * 0, children has size 0 < 1 so a list is added and the item goes in it; a second A item finds
	 * size 1, adds no list and joins children[0]. This relies on children already holding a list
	 * for every existing group.
	 */
	public void addItem(ExpandableList_produktSize_Item item) {
		if (!groups.contains(item.getGroup())) {
			groups.add(item.getGroup());
			groupsSubtitle.add(item.getGroupSubtitle());
			groupsForFree.add(item.getGroupsForFree());
			groupsMinArticles.add(item.getGroupsMinArticles());
			groupsRequires.add(item.getGroupRequires());
		}
		int index = groups.indexOf(item.getGroup());
		if (children.size() < index + 1) {
			children.add(new ArrayList<ExpandableList_produktSize_Item>());
		}
		children.get(index).add(item);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * IDs are the positions themselves, which hasStableIds reports as stable.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableList_produktSize_Item item = (ExpandableList_produktSize_Item) getChild(groupPosition, childPosition);

		// A recycled row is reused as it is; the texts are all set again below, so values left
		// from another item are overwritten.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dialog_row, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.itemname);
		TextView tvst = (TextView) convertView.findViewById(R.id.itemsubtitle);
		TextView tvpr = (TextView) convertView.findViewById(R.id.preis);
		TextView tvhidden = (TextView) convertView.findViewById(R.id.hiddenID);
			
		tv.setText(item.getName());
		tvst.setText(item.getSubtitle());
		tvpr.setText(priceFormat.format(item.getPrice()) + "€");
		tvhidden.setText(String.valueOf(item.getID()));
		
		ImageView checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
		
	if(!groupList.isEmpty()){
		
		if(!groupList.get(groupPosition).isEmpty()) {
			// Scans the group's selected entries for this item's ID. A non-match sets unchecked
			// and the plain name, but a later match overrides that and break ends the scan; e.g. a
			// selected entry with ID 5 and count 2 turns item 5's name Salami into 2x Salami with
			// a checked box.
			for(int i=0; i<groupList.get(groupPosition).size(); i++){
				if(groupList.get(groupPosition).get(i).getID().equals(item.getID())) {
					checkbox.setImageResource(R.drawable.checkbox_checked);
					tv.setText(groupList.get(groupPosition).get(i).getAnzahl()+"x "+item.getName());
					break;
				} else {
					checkbox.setImageResource(R.drawable.checkbox_unchecked);
					tv.setText(item.getName());
				}
			}
		} else {
			checkbox.setImageResource(R.drawable.checkbox_unchecked);
		}		
	}		
		
		// Clears any compound drawables on the name view, including one left on a recycled row.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public String getGroupSubtitle(int groupPosition) {
		return groupsSubtitle.get(groupPosition);
	}
	
	public String getGroupRequires(int groupPosition) {
		return groupsRequires.get(groupPosition);
	}
	
	public Integer getGroupForFree(int groupPosition) {
		return groupsForFree.get(groupPosition);
	}
	
	public Integer getGroupMinArticles(int groupPosition) {
		return groupsMinArticles.get(groupPosition);
	}
	
	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Each of the four extra lines is hidden when its value is empty or zero, and the count texts
	 * pick singular for 1 and plural otherwise; e.g. 2 free items reads 2 kostenlose Zutaten in
	 * dieser Gruppe, and a minimum of 1 reads Mindestens 1 Zutat muss gewählt werden.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String group = getGroup(groupPosition);
		String groupSB = getGroupSubtitle(groupPosition);
		Integer groupFf = getGroupForFree(groupPosition);
		Integer groupMA = getGroupMinArticles(groupPosition);
		String groupR = getGroupRequires(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dialog_group, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
		TextView tvSb = (TextView) convertView.findViewById(R.id.tvGroupSubtitle);
		TextView tvFf = (TextView) convertView.findViewById(R.id.tvGroupForFree);
		TextView tvMA = (TextView) convertView.findViewById(R.id.tvGroupMinArticles);
		TextView tvR = (TextView) convertView.findViewById(R.id.tvGroupRequires);
		
		tv.setText(group);
		if(groupSB.equals("")) {
			tvSb.setVisibility(View.GONE);
			tvSb.setText(groupSB);
		}else{
			tvSb.setText(groupSB);
			tvSb.setVisibility(View.VISIBLE);
		}
		if(groupFf == 0) {
			tvFf.setVisibility(View.GONE);
			tvFf.setText("");
		}else if(groupFf==1){
			tvFf.setText(groupFf+" kostenlose Zutat in dieser Gruppe");
			tvFf.setVisibility(View.VISIBLE);
		}else{
			tvFf.setText(groupFf+" kostenlose Zutaten in dieser Gruppe");
			tvFf.setVisibility(View.VISIBLE);
		}
		if(groupMA == 0) {
			tvMA.setVisibility(View.GONE);
			tvMA.setText("");
		}else if(groupMA == 1){
			tvMA.setText("Mindestens "+groupMA+" Zutat muss gewählt werden");
			tvMA.setVisibility(View.VISIBLE);
		}else{
			tvMA.setText("Mindestens "+groupMA+" Zutaten müssen gewählt werden");
			tvMA.setVisibility(View.VISIBLE);
		}
		if(groupR.equals("")) {
			tvR.setVisibility(View.GONE);
			tvR.setText(groupR);
		}else{
			tvR.setText(groupR);
			tvR.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
