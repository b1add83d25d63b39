/*
 * Data model for a camera as Gson maps it from JSON, with its site, recorder, connection state,
 * LiveFeed and the integer IDs in its Doors list. Cameras sort by SiteID alone through compareTo.
 * A sorted list therefore groups the cameras of one site together, and their order within a site
 * is left to the sort.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Camera implements Comparable<Camera>{
   @SerializedName("ID")
   @Expose
   private Integer ID;
   @SerializedName("Name")
   @Expose
   private String Name;
   @SerializedName("CustomerID")
   @Expose
   private Integer CustomerID;
   @SerializedName("SiteID")
   @Expose
   private Integer SiteID;
   @SerializedName("DVRID")
   @Expose
   private Integer DVRID;
   /**
    * The JSON key is DVR_Name with an underscore, while the field and its accessors use DVRName.
    */
   @SerializedName("DVR_Name")
   @Expose
   private String DVRName;
   @SerializedName("IsConnected")
   @Expose
   private Boolean IsConnected;
   @SerializedName("IsEnabled")
   @Expose
   private Boolean IsEnabled;
   @SerializedName("LiveFeed")
   @Expose
   private LiveFeed LiveFeed;
   @SerializedName("RecordingStatus")
   @Expose
   private String RecordingStatus;
   @SerializedName("DeviceStatus")
   @Expose
   private String DeviceStatus;
   /**
    * Empty by default, so getDoors returns an empty list when the key is absent.
    */
   @SerializedName("Doors")
   @Expose
   private List<Integer> Doors = new ArrayList<Integer>();

	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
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
	public Integer getDVRID() {
		return DVRID;
	}
	public void setDVRID(Integer dVRID) {
		DVRID = dVRID;
	}
	public String getDVRName() {
		return DVRName;
	}
	public void setDVRName(String dVRName) {
		DVRName = dVRName;
	}
	public Boolean getIsConnected() {
		return IsConnected;
	}
	public void setIsConnected(Boolean isConnected) {
		IsConnected = isConnected;
	}
	public Boolean getIsEnabled() {
		return IsEnabled;
	}
	public void setIsEnabled(Boolean isEnabled) {
		IsEnabled = isEnabled;
	}
	public String getRecordingStatus() {
		return RecordingStatus;
	}
	public void setRecordingStatus(String recordingStatus) {
		RecordingStatus = recordingStatus;
	}
	public String getDeviceStatus() {
		return DeviceStatus;
	}
	public void setDeviceStatus(String deviceStatus) {
		DeviceStatus = deviceStatus;
	}
	public List<Integer> getDoors() {
		return Doors;
	}
	public void setDoors(List<Integer> doors) {
		Doors = doors;
	}
	public LiveFeed getLiveFeed() {
		return LiveFeed;
	}
	public void setLiveFeed(LiveFeed liveFeed) {
		LiveFeed = liveFeed;
	}
	@Override
	public int compareTo(Camera other) {
		// Returns 1, -1 or 0 for a greater, smaller or equal SiteID; for example, site 4 against
		// site 9 gives -1, so site 4 sorts first.
		int compare=0;
		 // Both SiteIDs are unboxed for the comparison, so a camera with a null SiteID throws
		 // NullPointerException during sorting.
		 if (this.getSiteID() > other.getSiteID()) {
	            compare= 1;
	        } else if (this.getSiteID() < other.getSiteID()) {
	            compare = -1;
	        } else {
	            // Two cameras on the same site give 0 whatever their other fields, so compareTo
	            // does not agree with the identity-based equals.
	            compare = 0;
	        }
	        return compare;
	}	
	   

}
