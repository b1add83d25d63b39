/*
 * A fuller card holder record as Gson maps it from JSON, with a split forename and surname,
 * contact details and photo data. Unlike CardHolder, it uses primitive fields and lower-case field
 * names, each tied to its capitalised JSON key by @SerializedName.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardHolderExtra {

	/**
	 * Primitive int, so an absent key reads as 0 rather than null.
	 */
	@SerializedName("CardHolderID")
	@Expose
	private int cardHolderID;
	@SerializedName("CustomerID")
	@Expose
	private int customerID;
	@SerializedName("SiteID")
	@Expose
	private int siteID;
	@SerializedName("Forename")
	@Expose
	private String forename;
	@SerializedName("Surname")
	@Expose
	private String surname;
	@SerializedName("Enabled")
	@Expose
	private boolean enabled;
	@SerializedName("MobilePhone")
	@Expose
	private String mobilePhone;
	/**
	 * Typed as Object, so Gson fills it with whatever JSON value arrives, for example a String for
	 * a JSON string; callers must check its type before use.
	 */
	@SerializedName("Email")
	@Expose
	private Object email;
	/**
	 * A long taken as-is from JSON; an absent key gives 0, and nothing here converts it to a date.
	 */
	@SerializedName("LastPhotoUpdate")
	@Expose
	private long lastPhotoUpdate;
	@SerializedName("HasPhoto")
	@Expose
	private boolean hasPhoto;

	public int getCardHolderID() {
		return cardHolderID;
	}

	public void setCardHolderID(int cardHolderID) {
		this.cardHolderID = cardHolderID;
	}

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public int getSiteID() {
		return siteID;
	}

	public void setSiteID(int siteID) {
		this.siteID = siteID;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public Object getEmail() {
		return email;
	}

	public void setEmail(Object email) {
		this.email = email;
	}

	public long getLastPhotoUpdate() {
		return lastPhotoUpdate;
	}

	public void setLastPhotoUpdate(long lastPhotoUpdate) {
		this.lastPhotoUpdate = lastPhotoUpdate;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

}
