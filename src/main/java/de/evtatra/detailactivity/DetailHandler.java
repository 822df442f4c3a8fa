/*
 * Parses one XML document into shop details, an item list with nested children, layout settings,
 * and the liefergebiete and zahlweisen lists. startDocument creates the five result objects, so
 * the getters return null before a parse and new objects after each parse. startElement creates
 * item objects from attributes, raises container flags and picks the leaf state. characters writes
 * the collected text through a setter chosen by itemFound, inConfigNode or inShopinfo. endElement
 * resets the state, lowers the flags and attaches each finished item to its parent or list; a
 * subitems element must come inside an item, since handling it reads the current detailItem.
 */
package de.evtatra.detailactivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills five feeds from one document. A start tag sets currentState and the
 * characters() calls up to its end tag write that text into the object picked by the container
 * flags. The flags are set on a container's start tag and cleared on its end tag.
 */
public class DetailHandler extends DefaultHandler {

	/**
	 * The values only need to be distinct. They are the case labels of the switches in
	 * characters(), which accepts these final fields because their initializers are constants.
	 */
	final int state_unknown = 0;
	final int state_company = 1;
	final int state_item_name = 2;
	final int state_shopid = 3;
	final int state_anrede = 4;
	final int state_sessionid = 5;
	final int state_vorname = 6;
	final int state_name = 7;
	final int state_strasse = 20;
	final int state_hausnr = 21;
	final int state_plz = 22;
	final int state_ort = 23;
	final int state_phone = 24;
	final int state_email = 25;
	final int state_steuernummer = 26;
	final int state_ustid = 27;
	final int state_status = 28;
	final int state_zeit_anfang1 = 29;
	final int state_zeit_anfang2 = 30;
	final int state_zeit_ende1 = 31;
	final int state_zeit_ende2 = 32;
	final int state_text = 33;
	final int state_subitem_name = 8;
	final int state_inlineitem_name = 60;
	final int state_subitems_show = 9;

	final int state_header_img = 10;
	final int state_logo = 11;
	final int state_logo2 = 12;
	final int state_color_text = 13;
	final int state_color_link = 14;
	final int state_color_bgcolor = 15;
	final int state_color_row_even = 16;
	final int state_color_row_odd = 17;

	/**
	 * state_liefergebiet_item and state_zahlweisen_item are set by the item start tag itself, so
	 * an item's own text becomes its value; state_lieferung and state_impressum belong to the
	 * shopinfo switch.
	 */
	final int state_liefergebiet_item = 18;
	final int state_lieferung = 41;
	final int state_impressum = 42;
	final int state_zahlweisen_item = 50;

	/**
	 * Reset at every end tag and by any unlisted start tag, so characters() writes only inside a
	 * recognised leaf element.
	 */
	int currentState = state_unknown;
	// The text of the current element so far: SAX may deliver it in several chunks.
	private StringBuilder text = new StringBuilder();

	/**
	 * Container flags, each raised by its start tag and lowered by its end tag.
	 */
	private boolean inShopinfo = false;
	private boolean inSubitem = false;
	/**
	 * At most one is true, chosen by the show attribute of subitems. They pick which child object
	 * a nested item and its name fill, and both are cleared at the subitems end tag.
	 */
	private boolean isSubitemInline = false;
	private boolean isSubitemSubmenu = false;
	/**
	 * Set at the subitems end tag, which has already added the parent item to the feed, and
	 * cleared by the next item start tag; while it is set, the parent's own end tag does not add
	 * the parent a second time.
	 */
	private boolean endSubitem = false;
	private boolean inLiefergebiete = false;
	private boolean inZahlweisen = false;
	private boolean inConfigNode = false;

	// etwas weniger verwirrung im <name> tag
	private boolean itemFound = false;

	/**
	 * Result objects, replaced in startDocument and read through the getters after parsing.
	 */
	DetailShopinfo detailShopInfoFeed;
	DetailItemFeed detailItemFeed;
	/**
	 * Items under construction. detailItem is the top-level item and stays current while its
	 * children are built, so the children attach to it; subdetailItem and inlinedetailItem hold
	 * the current child for submenu and inline subitems.
	 */
	DetailItem detailItem;
	DetailItem subdetailItem;
	DetailItem inlinedetailItem;
	DetailLayoutConfig configFeed;
	DetailShopLiefergebiete liefergebieteFeed;
	/**
	 * Current entries, created on an item start tag inside liefergebiete or zahlweisen and added
	 * to their list at that item's end tag.
	 */
	DetailLiefergebieteItem liefergebietItem;
	DetailShopZahlweisenFeed zahlweisenFeed;
	DetailShopZahlweisenItem zahlweisenItem;

	DetailHandler() {
	}

	/**
	 * The getters return null until startDocument has run.
	 */
	DetailShopinfo getDetailShopinfoFeed() {
		return detailShopInfoFeed;
	}

	DetailItemFeed getDetailItemFeed() {
		return detailItemFeed;
	}

	DetailLayoutConfig getConfigFeed() {
		return configFeed;
	}

	DetailShopLiefergebiete getLiefergebieteFeed() {
		return liefergebieteFeed;
	}

	DetailShopZahlweisenFeed getZahlweisenFeed() {
		return zahlweisenFeed;
	}

	@Override
	// Event Handlers
	public void startDocument() throws SAXException {
		// when the document starts create some feed objects
		detailShopInfoFeed = new DetailShopinfo();
		detailItemFeed = new DetailItemFeed();
		configFeed = new DetailLayoutConfig();
		liefergebieteFeed = new DetailShopLiefergebiete();
		zahlweisenFeed = new DetailShopZahlweisenFeed();
	}

	@Override
	public void endDocument() throws SAXException {
		// the document ended normally, nothing to do
	}

	/**
	 * Clears the text buffer, then handles one tag by name, ignoring case: item builds a new
	 * object, containers raise flags, leaf tags set currentState, and anything else sets
	 * state_unknown.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Start of tag detected
		text.setLength(0);

		// The container decides the item's kind: liefergebiete is checked before zahlweisen, then
		// submenu and inline subitems, else the item is top-level. itemFound is set for every
		// kind, so characters() uses the item switch.
		if (localName.equalsIgnoreCase("item")) {
			itemFound = true;
			if (inLiefergebiete) { // found Item inside Liefergebiete Node
				// plzid, mbw and anfahrt must be present and numeric, because a missing attribute
				// gives null from getValue and the parse calls then throw, ending the parse.
				// Example: mbw="12.50" gives 12.5, while "12,50" throws NumberFormatException. A
				// missing plz is stored as null.
				this.liefergebietItem = new DetailLiefergebieteItem();
				// set plz id
				this.liefergebietItem.setItem_id(Integer.parseInt(atts
						.getValue("plzid")));
				// set plz
				this.liefergebietItem.setItem_plz(atts.getValue("plz"));
				// set mbw
				this.liefergebietItem.setItem_mbw(Double.parseDouble(atts
						.getValue("mbw")));
				// set anfahrt
				this.liefergebietItem.setItem_anfahrt(Double.parseDouble(atts
						.getValue("anfahrt")));

				currentState = state_liefergebiet_item;

			} else if (inZahlweisen) { // found Item inside Zahlweisen Node
				// artnr may be missing. mbw and gebuehr must parse as doubles, and gebuehrart must
				// be present because equals is called on its value.
				this.zahlweisenItem = new DetailShopZahlweisenItem();
				// set artikelnummer
				zahlweisenItem.setArtnr(atts.getValue("artnr"));
				// set mbw
				zahlweisenItem.setMbw(Double.parseDouble(atts.getValue("mbw")));
				// set gebuehr
				zahlweisenItem.setGebuehr(Double.parseDouble(atts
						.getValue("gebuehr")));
				// set gebuehrenart
				if (atts.getValue("gebuehrart").equals("prozent")) {
					// Only the exact value prozent gives %; any other value, including Prozent
					// with a capital letter, gives €.
					zahlweisenItem.setGebuehrart("%");
				} else {
					zahlweisenItem.setGebuehrart("€");
				}

				currentState = state_zahlweisen_item;

			} else {
				// Only the id attribute is read here, and a missing or non-numeric id throws. The
				// name arrives in a later name element, which is why the state is left unknown
				// below.
				if (isSubitemSubmenu) {
					this.subdetailItem = new DetailItem();
					// set feedid
					this.subdetailItem.setItem_id(Integer.parseInt(atts
							.getValue("id")));
				} else if (isSubitemInline) {
					this.inlinedetailItem = new DetailItem();
					// set feedid
					this.inlinedetailItem.setItem_id(Integer.parseInt(atts
							.getValue("id")));
				} else {
					this.detailItem = new DetailItem();
					// set feedid
					this.detailItem.setItem_id(Integer.parseInt(atts
							.getValue("id")));
				}
				// Every item start clears endSubitem, so a top-level item without subitems is
				// added at its own end tag even after an earlier item had subitems.
				endSubitem = false;
				currentState = state_unknown;
			}
		} else if (localName.equalsIgnoreCase("subitems")) {
			// Needs an item started before it and a show attribute, since its value is
			// dereferenced. submenu marks detailItem as a submenu item and inline marks it as a
			// title; any other value raises only inSubitem.
			inSubitem = true;
			if (atts.getValue("show").toString().equals("submenu")) {
				this.isSubitemSubmenu = true;
				this.detailItem.setItem_isSubmenuitem(true);
			} else if (atts.getValue("show").toString().equals("inline")) {
				this.isSubitemInline = true;
				this.detailItem.setItem_isSubitemTitle(true);
			}
		} else if (localName.equalsIgnoreCase("liefergebiete")) {
			inLiefergebiete = true;
		} else if (localName.equalsIgnoreCase("zahlweisen")) {
			inZahlweisen = true;
		} else if (localName.equalsIgnoreCase("name")) {
			// One name tag feeds four fields: shopinfo comes first, then a submenu child, then an
			// inline child, else the top-level item. Example: a name inside an inline subitems
			// block sets state_inlineitem_name, so its text goes to inlinedetailItem.
			if (inShopinfo) {
				currentState = state_name;
			} else if (inSubitem && isSubitemSubmenu) {
				currentState = state_subitem_name;
			} else if (inSubitem && isSubitemInline) {
				currentState = state_inlineitem_name;
			} else {
				currentState = state_item_name;
			}
		} else if (localName.equalsIgnoreCase("sessionid")) {
			currentState = state_sessionid;
		} else if (localName.equalsIgnoreCase("shopinfo")) {
			// Shop fields are written only while this is set and no item is open.
			inShopinfo = true;
		} else if (localName.equalsIgnoreCase("company")) {
			currentState = state_company;
		} else if (localName.equalsIgnoreCase("shopid")) {
			currentState = state_shopid;
		} else if (localName.equalsIgnoreCase("anrede")) {
			currentState = state_anrede;
		} else if (localName.equalsIgnoreCase("vorname")) {
			currentState = state_vorname;
		} else if (localName.equalsIgnoreCase("name")) {
			currentState = state_name;
		} else if (localName.equalsIgnoreCase("strasse")) {
			currentState = state_strasse;
		} else if (localName.equalsIgnoreCase("hausnr")) {
			currentState = state_hausnr;
		} else if (localName.equalsIgnoreCase("plz")) {
			currentState = state_plz;
		} else if (localName.equalsIgnoreCase("ort")) {
			currentState = state_ort;
		} else if (localName.equalsIgnoreCase("phone")) {
			currentState = state_phone;
		} else if (localName.equalsIgnoreCase("email")) {
			currentState = state_email;
		} else if (localName.equalsIgnoreCase("steuernummer")) {
			currentState = state_steuernummer;
		} else if (localName.equalsIgnoreCase("ustid")) {
			currentState = state_ustid;
		} else if (localName.equalsIgnoreCase("status")) {
			currentState = state_status;
		} else if (localName.equalsIgnoreCase("zeit_anfang1")) {
			currentState = state_zeit_anfang1;
		} else if (localName.equalsIgnoreCase("zeit_anfang2")) {
			currentState = state_zeit_anfang2;
		} else if (localName.equalsIgnoreCase("zeit_ende1")) {
			currentState = state_zeit_ende1;
		} else if (localName.equalsIgnoreCase("zeit_ende2")) {
			currentState = state_zeit_ende2;
		} else if (localName.equalsIgnoreCase("text")) {
			currentState = state_text;
		} else if (localName.equalsIgnoreCase("lieferung")) {
			currentState = state_lieferung;
		} else if (localName.equalsIgnoreCase("impressum")) {
			currentState = state_impressum;
		} else if (localName.equalsIgnoreCase("config")) {
			inConfigNode = true;
		} else if (localName.equalsIgnoreCase("header_img")) {
			currentState = state_header_img;
		} else if (localName.equalsIgnoreCase("color_text")) {
			currentState = state_color_text;
		} else if (localName.equalsIgnoreCase("color_link")) {
			currentState = state_color_link;
		} else if (localName.equalsIgnoreCase("color_bgcolor")) {
			currentState = state_color_bgcolor;
		} else if (localName.equalsIgnoreCase("color_row_even")) {
			currentState = state_color_row_even;
		} else if (localName.equalsIgnoreCase("color_row_odd")) {
			currentState = state_color_row_odd;
		} else if (localName.equalsIgnoreCase("logo")) {
			currentState = state_logo;
		} else if (localName.equalsIgnoreCase("logo2")) {
			currentState = state_logo2;
		} else {
			currentState = state_unknown;
		}
	}

	/**
	 * Container names are matched exactly here, while item and config are matched ignoring case.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// End of tag detected
		// The closing tag ends the element's text, so whitespace after it cannot overwrite a field.
		currentState = state_unknown;

		if (localName.equals("shopinfo")) {
			inShopinfo = false;
		}
		if (localName.equals("liefergebiete")) {
			inLiefergebiete = false;
		}
		if (localName.equals("zahlweisen")) {
			inZahlweisen = false;
		}

		// Both kinds of subitems add the parent here, after all its children are attached. The
		// flags are cleared only after this check because the check reads them.
		if (localName.equals("subitems")) {
			if (isSubitemSubmenu) {
				// Example: item 1 holds inline subitems containing item 2. Item 2 is attached to
				// item 1 at its end tag, item 1 is added here, and endSubitem then skips a second
				// add at item 1's end tag.
				detailItemFeed.addItem(detailItem);
			} else if (isSubitemInline) {
				detailItemFeed.addItem(detailItem);
			}
			inSubitem = false;
			isSubitemInline = false;
			isSubitemSubmenu = false;
			endSubitem = true;
		}

		// Runs while the subitems flags are still set, since a child's end tag comes before the
		// subitems end tag, so children go to the current detailItem and not to the feed.
		if (localName.equalsIgnoreCase("item")) {
			itemFound = false;
			if (inSubitem && isSubitemInline) {
				detailItem.addSubItem(inlinedetailItem);
			} else if (inSubitem && isSubitemSubmenu) {
				detailItem.addSubItem(subdetailItem);
			} else if (inLiefergebiete) {
				liefergebieteFeed.addItem(liefergebietItem);
			} else if (inZahlweisen) {
				zahlweisenFeed.addItem(zahlweisenItem);
			} else if (!endSubitem && !inSubitem) {
				detailItemFeed.addItem(detailItem);
			}
		}

		if (localName.equalsIgnoreCase("config")) {
			inConfigNode = false;
		}

	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {

		// Order of the checks below: item text first, then config, then shopinfo.
		// Each chunk stores the element's whole text so far.
		String strCharacters = text.append(ch, start, length).toString();

		// Each chunk passes the whole text so far, so a setter may be called several times and the
		// last call holds the full text. Example: the chunks Pizz and a set the name to Pizz, then
		// to Pizza.
		if (itemFound) { // assign value to object
			switch (currentState) {
			case state_item_name:
				// Html.fromHtml turns HTML left in the XML text into plain text: Caf&amp;eacute;
				// in the file arrives as Caf&eacute; and is stored as Café. orte, zahlweisen
				// names, config values, shopid and lieferung skip this step.
				this.detailItem // assign value to current object
						.setItem_name(android.text.Html
								.fromHtml((strCharacters)).toString());
				break;
			case state_subitem_name:
				this.subdetailItem.setItem_name(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_inlineitem_name:
				this.inlinedetailItem.setItem_name(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_liefergebiet_item:
				this.liefergebietItem.setItem_orte(strCharacters);
				break;
			case state_zahlweisen_item:
				this.zahlweisenItem.setName(strCharacters);
				break;
			}
		} else if (inConfigNode) {
			switch (currentState) {
			case state_header_img:
				configFeed.setHeader_img(strCharacters);
				break;
			case state_logo:
				configFeed.setLogo(strCharacters);
				break;
			case state_logo2:
				configFeed.setLogo2(strCharacters);
				break;
			case state_color_text:
				configFeed.setColor_text(strCharacters);
				break;
			case state_color_link:
				configFeed.setColor_link(strCharacters);
				break;
			case state_color_bgcolor:
				configFeed.setColor_bgcolor(strCharacters);
				break;
			case state_color_row_even:
				configFeed.setColor_row_even(strCharacters);
				break;
			case state_color_row_odd:
				configFeed.setColor_row_odd(strCharacters);
				break;
			}
		} else if (inShopinfo) {
			switch (currentState) {
			case state_company:
				detailShopInfoFeed.setCompany(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_shopid:
				detailShopInfoFeed.setShopid(strCharacters);
				break;
			case state_anrede:
				detailShopInfoFeed.setAnrede(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_vorname:
				detailShopInfoFeed.setVorname(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_name:
				detailShopInfoFeed.setName(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_strasse:
				detailShopInfoFeed.setStrasse(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_hausnr:
				detailShopInfoFeed.setHausnr(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_plz:
				// Parsed after HTML conversion, so text that is not a plain int throws
				// NumberFormatException and ends the parse; a value such as 01067 is stored as
				// 1067.
				detailShopInfoFeed.setPlz(Integer.parseInt(android.text.Html
						.fromHtml((strCharacters)).toString()));
				break;
			case state_ort:
				detailShopInfoFeed.setOrt(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_phone:
				detailShopInfoFeed.setPhone(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_email:
				detailShopInfoFeed.setEmail(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_steuernummer:
				detailShopInfoFeed.setSteuernummer(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_ustid:
				detailShopInfoFeed.setUstid(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_status:
				detailShopInfoFeed.setStatus(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_zeit_anfang1:
				detailShopInfoFeed.setZeit_anfang1(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_zeit_anfang2:
				detailShopInfoFeed.setZeit_anfang2(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_zeit_ende1:
				detailShopInfoFeed.setZeit_ende1(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_zeit_ende2:
				detailShopInfoFeed.setZeit_ende2(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			case state_text:
				detailShopInfoFeed.setText(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			// Trimmed before parsing, so the text " 30 " gives 30; no HTML conversion is applied.
			case state_lieferung:
				// Empty or blank text gives 0. Any other text that is not an int throws.
				if (strCharacters.trim().equals("")) {
					detailShopInfoFeed.setLieferung(0);
				} else {
					detailShopInfoFeed.setLieferung(Integer
							.parseInt(strCharacters.trim()));
				}
				break;
			case state_impressum:
				detailShopInfoFeed.setImpressum(android.text.Html.fromHtml(
						(strCharacters)).toString());
				break;
			}
		}
	}
}
