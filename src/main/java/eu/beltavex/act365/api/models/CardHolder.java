/*
 * Data model for a card holder on one site as Gson maps it from JSON, with a display name and
 * flags for whether the holder is enabled and currently on site.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardHolder{
   @SerializedName("CardHolderID")
   @Expose
   private Integer CardHolderID;
   @SerializedName("SiteID")
   @Expose
   private Integer SiteID;
   @SerializedName("CardHolder")
   @Expose
   private String CardHolder;
   /**
    * Boxed Booleans, so an absent key leaves null rather than false, and unboxing either getter's
    * result in a condition then throws NullPointerException.
    */
   @SerializedName("Enabled")
   @Expose
   private Boolean Enabled;
   @SerializedName("CurrentlyOnSite")
   @Expose
   private Boolean CurrentlyOnSite;

	public Integer getCardHolderID() {
		return CardHolderID;
	}
	public void setCardHolderID(Integer cardHolderID) {
		CardHolderID = cardHolderID;
	}
	public Integer getSiteID() {
		return SiteID;
	}
	public void setSiteID(Integer siteID) {
		SiteID = siteID;
	}
	public String getCardHolder() {
		return CardHolder;
	}
	public void setCardHolder(String cardHolder) {
		CardHolder = cardHolder;
	}
	public Boolean getEnabled() {
		return Enabled;
	}
	public void setEnabled(Boolean enabled) {
		Enabled = enabled;
	}
	public Boolean getCurrentlyOnSite() {
		return CurrentlyOnSite;
	}
	public void setCurrentlyOnSite(Boolean currentlyOnSite) {
		CurrentlyOnSite = currentlyOnSite;
	}

   

}
