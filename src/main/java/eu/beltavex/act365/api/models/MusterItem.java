/*
 * Holds one muster list row as read from JSON by Gson: a card holder, their site, last location
 * and mobile phone, and an event time and name. Every field is boxed or text, so any key missing
 * from the JSON leaves null, and the class only stores and returns values.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusterItem {

    @Expose
    @SerializedName("CardHolderID")
    private Integer CardHolderID;

    @Expose
    @SerializedName("CardHolder")
    private String CardHolder;

    @Expose
    @SerializedName("SiteID")
    private Integer SiteID;

    @Expose
    @SerializedName("Site")
    private String Site;

    @Expose
    @SerializedName("LastLocation")
    private String LastLocation;

    /**
     * Stored as given; no formatting or validation is applied here.
     */
    @Expose
    @SerializedName("MobilePhone")
    private String MobilePhone;

    /**
     * Kept as raw text; unlike Event, nothing here parses it or uses it for ordering.
     */
    @Expose
    @SerializedName("Time")
    private String Time;

    @Expose
    @SerializedName("Event")
    private String Event;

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

    public String getLastLocation() {
        return LastLocation;
    }

    public void setLastLocation(String lastLocation) {
        LastLocation = lastLocation;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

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
}
