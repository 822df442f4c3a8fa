/*
 * Pairs one product-variant feed with one item so both can be passed on as a single value; each
 * getter returns the reference given to the constructor, including null.
 */
package de.evtatra.warengruppeactivity;

public class ProduktDialogSaveFeed {

	private WarengruppeProduktvariantenFeed produktvariantenFeed;
	private WarengruppeItem item;
	
	public ProduktDialogSaveFeed(WarengruppeProduktvariantenFeed produktVariantenFeed, WarengruppeItem item) {
		super();
		this.produktvariantenFeed = produktVariantenFeed;
		this.item = item;
	}
	
	public WarengruppeProduktvariantenFeed getProduktvarianten() {
		return this.produktvariantenFeed;
	}

	public WarengruppeItem getItem() {
		return this.item;
	}
	
}
