/*
 * Holds the values read from the config element as raw strings: text, link and background colours,
 * even and odd row colours, a header image and two logos. A field stays null when its tag is
 * absent or empty, since the handler calls a setter only when text arrives. Setters are
 * package-private for the handler, and getters are public for readers in other packages.
 */
package de.evtatra.detailactivity;

import java.io.Serializable;

public class DetailLayoutConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Values are kept exactly as given; no colour format is checked or parsed.
	 */
	private String color_text = null;
	private String color_link = null;
	private String color_bgcolor = null;
	private String color_row_even = null;
	private String color_row_odd = null;
	private String header_img = null;
	private String logo = null;
	private String logo2 = null;

	public String getHeader_img() {
		return header_img;
	}

	void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

	public String getColor_text() {
		return color_text;
	}

	void setColor_text(String color_text) {
		this.color_text = color_text;
	}

	public String getColor_link() {
		return color_link;
	}

	void setColor_link(String color_link) {
		this.color_link = color_link;
	}

	public String getColor_bgcolor() {
		return color_bgcolor;
	}

	void setColor_bgcolor(String color_bgcolor) {
		this.color_bgcolor = color_bgcolor;
	}

	public String getColor_row_even() {
		return color_row_even;
	}

	void setColor_row_even(String color_row_even) {
		this.color_row_even = color_row_even;
	}

	public String getColor_row_odd() {
		return color_row_odd;
	}

	void setColor_row_odd(String color_row_odd) {
		this.color_row_odd = color_row_odd;
	}

	public String getLogo() {
		return logo;
	}

	void setLogo(String logo) {
		this.logo = logo;
	}
	
	public String getLogo2() {
		return logo2;
	}

	void setLogo2(String logo) {
		this.logo2 = logo;
	}
}
