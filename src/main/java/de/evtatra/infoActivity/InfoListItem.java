/*
 * Holds one info-list row: a drawable resource id and two strings, which start as 0 and as empty
 * strings.
 */
package de.evtatra.infoActivity;

/**
 * Eine Zeile der Info-Liste: Symbol (Drawable-Id), Titel und Untertitel.
 */
public class InfoListItem {

	/**
	 * On Android 0 is no resource id, so a row that never had setImage called refers to no
	 * drawable.
	 */
	private int image = 0;
	private String title = "";
	private String subtitle = "";

	public int getImage() { return this.image; }
	public void setImage(int image) { this.image = image; }
	public String getTitle() { return this.title; }
	public void setTitle(String title) { this.title = title; }
	public String getSubtitle() { return this.subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
