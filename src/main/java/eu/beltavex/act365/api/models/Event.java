/*
 * Holds one access-control event read from JSON by Gson, covering its site, door, card holder and
 * video footage, and adds derived views of it. getTimeMillis parses the stored time text into
 * epoch milliseconds, compareTo uses that to order events newest first, and getEventRes maps the
 * display colour label to a drawable resource id.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.beltavex.act365.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Event implements Comparable<Event> {

    /**
     * Filled from the JSON key Time or, if that is absent, TimeLocal, so feeds that send either
     * name land here; the text is kept raw and only parsed in getTimeMillis.
     */
    @Expose
    @SerializedName(value = "Time", alternate = "TimeLocal")
    private String Time;

    @Expose
    @SerializedName("Event")
    private String Event;

    @Expose
    @SerializedName("Category")
    private Integer Category;

    @Expose
    @SerializedName("CustomerID")
    private Integer CustomerID;

    @Expose
    @SerializedName("SiteID")
    private Integer SiteID;

    @Expose
    @SerializedName("Site")
    private String Site;

    @Expose
    @SerializedName("DoorID")
    private Integer doorID;

    @Expose
    @SerializedName("Location")
    private String Location;

    @Expose
    @SerializedName("CardHolderID")
    private Integer CardHolderID;

    @Expose
    @SerializedName("CardHolder")
    private String CardHolder;

    @Expose
    @SerializedName("Number")
    private Integer Number;

    @Expose
    @SerializedName("Reason")
    private String Reason;

    @Expose
    @SerializedName("Video")
    private Boolean Video;

    /**
     * Label such as AccessGranted or Alarm that getEventRes maps to an icon; it must be non-null
     * before that method is called.
     */
    @Expose
    @SerializedName("DisplayColour")
    private String DisplayColour;

    /**
     * Starts as an empty list, so an event whose JSON has no footage yields an empty list rather
     * than null unless a setter replaces it.
     */
    @Expose
    @SerializedName("FootageList")
    private List<Footage> footageList = new ArrayList<>();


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
        DisplayColour = displayColour;
    }

    public Integer getDoorID() {
        return doorID;
    }

    public void setDoorID(Integer doorID) {
        this.doorID = doorID;
    }


    public List<Footage> getFootageList() {
        return footageList;
    }

    public void setFootageList(List<Footage> footageList) {
        this.footageList = footageList;
    }

    /**
     * Parses the time text with Joda's ISO-8601 parsing into milliseconds since the epoch; text
     * without an offset is read in the default time zone, and text that is not ISO-8601 makes the
     * constructor throw.
     */
    public long getTimeMillis() {
        return new DateTime(getTime()).getMillis();
    }


    /**
     * Matches the label exactly and case-sensitively against five known names and returns the
     * matching drawable; any other label falls through to the generic icon. A null label throws,
     * since equals is called on it.
     */
    public int getEventRes() {
        String colour = this.getDisplayColour();
        if (colour.equals("AccessGranted")) {
            return R.drawable.granted;
        } else if (colour.equals("AccessDenied")) {
            return R.drawable.denied;
        } else if (colour.equals("Alarm")) {
            return R.drawable.alarm;
        } else if (colour.equals("Warning")) {
            return R.drawable.warning;
        } else if (colour.equals("Controller")) {
            return R.drawable.controller;
        } else {
            return R.drawable.other;
        }
    }


    // Newest events first
    @Override
    public int compareTo(Event another) {
        // Both times are parsed afresh on each call; with a at 2000 ms and b at 1000 ms,
        // a.compareTo(b) gives -1 so a sorts first, and equal times give 0.
        long ms = getTimeMillis();
        long from = another.getTimeMillis();
        return ms > from ? -1 : (ms < from) ? 1 : 0;
    }

}
