/*
 * One row of the product dialog. The constructor fixes id, name, subtitle and price, which have
 * getters only. The group fields start empty or zero and are set afterwards through their setters.
 */
package de.evtatra.produktdialogSize;

/**
 * Eine Zeile des Produktdialogs (Größe oder Zutat) mit den Angaben ihrer Gruppe.
 */
public class ExpandableList_produktSize_Item {

	private String group = "";
	private String groupSubtitle = "";
	private String groupRequires = "";
	private int groupsForFree = 0;
	private int groupsMinArticles = 0;
	/**
	 * These four fields have no defaults, so they hold exactly what the constructor received,
	 * including null.
	 */
	private String id;
	private String name;
	private String subtitle;
	/**
	 * The price is a boxed Double and may be null. Unboxing a null price into a double throws
	 * NullPointerException.
	 */
	private Double price;

	public ExpandableList_produktSize_Item(String id, String name, String subtitle, Double price) {
		this.id = id;
		this.name = name;
		this.subtitle = subtitle;
		this.price = price;
	}

	public String getID() { return this.id; }
	public String getName() { return this.name; }
	public String getSubtitle() { return this.subtitle; }
	public Double getPrice() { return this.price; }

	public String getGroup() { return this.group; }
	public void setGroup(String group) { this.group = group; }
	public String getGroupSubtitle() { return this.groupSubtitle; }
	public void setGroupSubtitle(String groupSubtitle) { this.groupSubtitle = groupSubtitle; }
	public String getGroupRequires() { return this.groupRequires; }
	public void setGroupRequires(String groupRequires) { this.groupRequires = groupRequires; }
	public int getGroupsForFree() { return this.groupsForFree; }
	public void setGroupsForFree(int groupsForFree) { this.groupsForFree = groupsForFree; }
	public int getGroupsMinArticles() { return this.groupsMinArticles; }
	public void setGroupsMinArticles(int groupsMinArticles) { this.groupsMinArticles = groupsMinArticles; }
}
