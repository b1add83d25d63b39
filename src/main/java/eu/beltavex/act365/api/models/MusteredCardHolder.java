/*
 * Pairs an integer Site value with a card holder count, as read by Gson from entries of a user's
 * MusteredCardHolders list.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusteredCardHolder {

    /**
     * Integer here, unlike the text Site field of Event and MusterItem.
     */
    @Expose
    @SerializedName("Site")
    private Integer Site;

    @Expose
    @SerializedName("Cardholders")
    private Integer Cardholders;

    public Integer getSite() {
        return Site;
    }

    public void setSite(Integer site) {
        Site = site;
    }

    public Integer getCardholders() {
        return Cardholders;
    }

    public void setCardholders(Integer cardholders) {
        Cardholders = cardholders;
    }
}
