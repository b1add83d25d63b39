/*
 * Data model for one alarm event as Gson maps it from the JSON keys named in @SerializedName. It
 * holds the event, the site, location and card holder it concerns, and a list of Footage. Every
 * field has a plain getter and setter, and no method checks or converts a value.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Alarm{
   /**
    * Kept as the raw string from JSON; nothing here parses it into a date or time.
    */
   @SerializedName("Time")
   @Expose
   private String Time;
   /**
    * Also a raw string; its format is whatever the JSON carries.
    */
   @SerializedName("DisplayColour")
   @Expose
   private String DisplayColour;
   @SerializedName("Event")
   @Expose
   private String Event;
   @SerializedName("Category")
   @Expose
   private Integer Category;
   /**
    * The ID fields are boxed Integers, so an absent key leaves null, and callers that unbox them
    * must check for null first.
    */
   @SerializedName("CustomerID")
   @Expose
   private Integer CustomerID;
   @SerializedName("SiteID")
   @Expose
   private Integer SiteID;
   @SerializedName("Site")
   @Expose
   private String Site;
   @SerializedName("Location")
   @Expose
   private String Location;
   @SerializedName("CardHolderID")
   @Expose
   private Integer CardHolderID;
   @SerializedName("CardHolder")
   @Expose
   private String CardHolder;
   @SerializedName("Number")
   @Expose
   private Integer Number;
   @SerializedName("Reason")
   @Expose
   private String Reason;
   @SerializedName("Video")
   @Expose
   private Boolean Video;
   /**
    * Starts as an empty ArrayList, so an alarm built in code, or parsed without a FootageList key,
    * returns an empty list rather than null.
    */
   @SerializedName("FootageList")
   @Expose
   private List<Footage> FootageList = new ArrayList<Footage>();

	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getEvent() {
		return Event;
	}
	public void setEvent(String event) {
		Event = event;
	}
	public Integer getCategory() {
		return Category;
	}
	public void setCategory(Integer category) {
		Category = category;
	}
	public Integer getCustomerID() {
		return CustomerID;
	}
	public void setCustomerID(Integer customerID) {
		CustomerID = customerID;
	}
	public Integer getSiteID() {
		return SiteID;
	}
	public void setSiteID(Integer siteID) {
		SiteID = siteID;
	}
	public String getSite() {
		return Site;
	}
	public void setSite(String site) {
		Site = site;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public Integer getCardHolderID() {
		return CardHolderID;
	}
	public void setCardHolderID(Integer cardHolderID) {
		CardHolderID = cardHolderID;
	}
	public String getCardHolder() {
		return CardHolder;
	}
	public void setCardHolder(String cardHolder) {
		CardHolder = cardHolder;
	}
	public Integer getNumber() {
		return Number;
	}
	public void setNumber(Integer number) {
		Number = number;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	public Boolean getVideo() {
		return Video;
	}
	public void setVideo(Boolean video) {
		Video = video;
	}
	public String getDisplayColour() {
		return DisplayColour;
	}
	public void setDisplayColour(String displayColour) {
		this.DisplayColour = displayColour;
	}
	public List<Footage> getFootageList() {
		return FootageList;
	}
	/**
	 * Stores the given list itself, so later changes to that list show through getFootageList.
	 */
	public void setFootageList(List<Footage> footageList) {
		FootageList = footageList;
	}
   

}
