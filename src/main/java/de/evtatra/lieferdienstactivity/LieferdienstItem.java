package de.evtatra.lieferdienstactivity;

/**
 * Holds one parsed item. Getters return null for any element the feed left out.
 */
public class LieferdienstItem 
{
	// All the fields that an LieferdienstItem may have
	private String name = null;
	private String strasse = null;
	private String ort = null;
	private String plz = null;
	private String status=null;
	private String zeitAnfang1=null;
	private String zeitEnde1=null;	
	private String zeitAnfang2=null;
	private String zeitEnde2=null;	
	private String bewertung=null;
	private String bewertungsStatus=null;	
	private String angebot=null;
	private String logo=null;
	private String logo2=null;
	private String linkVar=null;
	/**
	 * Stays 0 when the element is missing or empty. The list adapter shows the nurabholung view
	 * only for 3.
	 */
	private int lieferung=0;
	// Set the default value of the LieferdienstID to a blank string
	private String lieferdienstID = "";
	
	LieferdienstItem() 
	{	
	}
	
	// Returns the LieferdienstID of the Item
	String getLieferdienstID()
	{
		return lieferdienstID;
	}
	
	// Sets the LieferdienstID of the Item
	void setLieferdienstID(String lieferdienstID)
	{
		this.lieferdienstID = lieferdienstID;
	}
	
	String getZeitAnfang2()
	{
		return zeitAnfang2;
	}
	void setZeitAnfang2(String zeitAnfang2)
	{
		 this.zeitAnfang2=zeitAnfang2;
	}	
	String getZeitEnde2()
	{
		return zeitEnde2;
	}
	void setZeitEnde2(String zeitEnde2)
	{
		 this.zeitEnde2=zeitEnde2;
	}		
	String getLogo2()
	{
		return logo2;
	}
	void setLogo2(String logo2)
	{
		 this.logo2=logo2;
	}		
	
	// Sets the name of the Item
	void setName(String name)
	{
		 this.name = name;
	}
	// Sets the strasse of the Item
	void setStrasse(String strasse)
	{
		 this.strasse = strasse;
	}
	// Sets the plz of the Item
	void setPlz(String plz)
	{
		 this.plz = plz;
	}
	// Sets the ort of the Item
	void setOrt(String ort)
	{
		 this.ort = ort;
	}	
	void setStatus(String status)
	{
		this.status=status;
	}
	void setZeitAnfang1(String zeitAnfang1)
	{
		this.zeitAnfang1=zeitAnfang1;
	}
	void setZeitEnde1(String zeitEnde1)
	{
		this.zeitEnde1=zeitEnde1;
	}
	void setBewertung(String bewertung)
	{
		this.bewertung=bewertung;
	}		
	void setBewertungsStatus(String bewertungsStatus)
	{
		this.bewertungsStatus=bewertungsStatus;
	}	
	void setAngebot(String angebot)
	{
		this.angebot=angebot;
	}
	
	
	void setLogo(String logo)
	{
		 this.logo = logo;
	}
	void setLinkVar(String linkVar)
	{
		this.linkVar=linkVar;
	}
	
	
	
	
	// Returns the name of the Item
	String getName()
	{
		return name;
	}	
	// Returns the strasse of the Item
	String getStrasse()
	{
		return strasse;
	}	
	String getPlz()
	{
		return plz;
	}	

	String getOrt()
	{
		 return ort;
	}
	String getStatus()
	{
		return status;
	}	
	
	String getZeitAnfang1()
	{
		    return zeitAnfang1;
	}	
	String getZeitEnde1()
	{
		    return zeitEnde1;
	}		
	String getBewertung()
	{
		    return bewertung;
	}		
	String getBewertungsStatus()
	{
		    return bewertungsStatus;
	}	
	String getAngebot()
	{
		    return angebot;
	}		
	
	String getLogo()
	{
		    return logo;
	}	
	
	String getLinkVar()
	{
		    return linkVar;
	}	
	
	int getLieferung()
	{
		return lieferung;
	}
	
	void setLieferung(int l)
	{
		this.lieferung=l;
	}
		
	// Override the toString method so that the name is displayed
	@Override
	public String toString()
	{
		// Returns null for an item parsed without a name.
		return name;
	}
}
