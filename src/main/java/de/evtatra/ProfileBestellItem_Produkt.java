/*
 * Serializable holder for one product name within an order. The name is null until the
 * package-private setter runs.
 */
package de.evtatra;

import java.io.Serializable;

public class ProfileBestellItem_Produkt implements Serializable {

    private static final long serialVersionUID = 1L;
    // Bestellungs Daten
    private String produkt_name = null;

    public String getProdukt_Name() {
        return produkt_name;
    }

    void setProdukt_Name(String produkt_name) {
        this.produkt_name = produkt_name;
    }

}
