/*
 * Holds the success code and reason parsed from a rating reply; only code in this package can set
 * them.
 */
package de.evtatra;

public class BestellungBewertenItem {
	
	private String success = null;
	private String reason = null;
	
	public String getSuccess() { return this.success; }
	void setSuccess(String my_success) { this.success = my_success;	}
	
	public String getReason() { return this.reason;	}
	void setReason(String my_reason) { this.reason = my_reason;	}

}
