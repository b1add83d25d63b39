/*
 * Data model for a door, parsed from JSON by Gson, that turns its State bit mask into Android
 * display values: a drawable, a tint colour and lock text. initWithJson parses the JSON and
 * computes these values at once. After that they change only through setState, setStatusDetails or
 * getDoorDrawable with doStatusDetails set, so they reflect State as of the last such call.
 * compareTo orders doors by the name of their site, looked up in the shared Globals.sites list.
 */
package eu.beltavex.act365.api.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.beltavex.act365.R;
import eu.beltavex.act365.utils.Globals;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Door implements Comparable<Door> {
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
	@SerializedName("ControllerID")
	@Expose
	private Integer ControllerID;
	@SerializedName("LocalDoorNumber")
	@Expose
	private Integer LocalDoorNumber;
	@SerializedName("IsConnected")
	@Expose
	private Boolean IsConnected;
	@SerializedName("IsEnabled")
	@Expose
	private Boolean IsEnabled;
	@SerializedName("State")
	@Expose
	private Integer State;
	@SerializedName("Status")
	@Expose
	private List<String> Status = new ArrayList<String>();
	@SerializedName("Cameras")
	@Expose
	private List<Integer> Cameras = new ArrayList<Integer>();

	/**
	 * Bit masks for State. Each test below checks (State & mask) == mask, so several flags can
	 * hold at once; for example, State 3 means contact open plus tamper.
	 */
	int NORMAL = 0;
	int CONTACT_OPEN = 1;
	int TAMPER = 2;
	int MAINS_FAULT = 4;
	int FIRE = 32;
	int DURESS = 64;
	int BREAKGLASS = 128;
	int RELAY_ACTIVE = 256;
	int AUX_RELAY_ACTIVE = 512;
	int FORCED = 4096;
	int AJAR = 8192;
	int VOLTAGE_PROBLEM = 16384;
	int READER_FUSE_FAIL = 32768;
	int INTERLOCKED = 65536;
	int LOCKED = 131072;
	int UNLOCKED = 262144;

	/**
	 * The display values start as the not-connected look and are overwritten only by
	 * setStatusDetails.
	 */
	private int doorDrawable = R.drawable.door_not_connected_copy;
	private int tintColor = R.color.door_grey;
	private String lockStatus = "";

	/**
	 * Parses the JSON, then passes the parsed state to setState so the display values match it
	 * before the door is returned. An empty json string makes fromJson return null, and the
	 * setState call then throws NullPointerException.
	 */
	public static Door initWithJson(Context context, String json) {
		Gson gson = new Gson();
		Door door = gson.fromJson(json, Door.class);
		door.setState(context, door.getState());
		return door;

	}

	/**
	 * Returns the cached drawable without recomputing it.
	 */
	public int getDoorDrawable(Context context) {
		return getDoorDrawable(context, false);
	}

	public int getDoorDrawable(Context context, boolean doStatusDetails) {
		// Recomputes from the current State first, which needs the Context to look up the status
		// strings.
		if (doStatusDetails) {
			setState(context, getState());
		}
		return doorDrawable;
	}

	public void setDoorDrawable(int doorDrawable) {
		this.doorDrawable = doorDrawable;
	}

	public int getTintColor() {

		return tintColor;
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}

	public String getLockStatus() {		
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}

	public Integer getState() {
		return State;
	}

	/**
	 * Stores the new state and recomputes every display value from it, so callers should change
	 * State through this method.
	 */
	public void setState(Context context, Integer mState) {
		this.State = mState;
		setStatusDetails(context);
	}

	public void setStatusDetails(Context context) {
		// Each group below settles on one text in temp, and within a group a later matching flag
		// overwrites an earlier one; for example, State 7 (contact open, tamper, mains fault)
		// yields only the mains fault text.
		String temp = "";
		// A missing IsConnected or IsEnabled counts as false; a disconnected door returns early
		// with no lock text, since its lock state is not known.
		if (!Boolean.TRUE.equals(getIsConnected()) || !Boolean.TRUE.equals(getIsEnabled())) {
			// door not connected or not enabled
			tintColor = R.color.clear;
			doorDrawable = R.drawable.door_not_connected_copy;
			lockStatus = "";
			return;
		}

		// red marks any fault or alarm bit and picks the red tint, and open records the contact
		// bit for the final drawable choice. A null State reaching this point throws
		// NullPointerException at the first bit test, because State is unboxed.
		boolean red = false;
		boolean open = false;
		List<String> statuses = new ArrayList<String>();

		// general Status
		if ((State & CONTACT_OPEN) == CONTACT_OPEN) {
			open = true;
			temp = context.getString(R.string.contact_open);
		} else {
			temp = context.getString(R.string.normal);
		}
		if ((State & TAMPER) == TAMPER) {
			temp = context.getString(R.string.tamper);
			red = true;
		}
		if ((State & MAINS_FAULT) == MAINS_FAULT) {
			temp = context.getString(R.string.mains_fault);
			red = true;
		}

		if (temp.length() > 0) {
			statuses.add(temp);
		}

		// alarms
		if ((State & FIRE) == FIRE) {
			temp = context.getString(R.string.fire_active);
			red = true;
		} else {
			// Clears the general text so that, when no alarm bit is set, it is not added a second
			// time as an alarm entry.
			temp = "";
		}
		if ((State & DURESS) == DURESS) {
			temp = context.getString(R.string.duress_active);
			red = true;
		}
		if ((State & BREAKGLASS) == BREAKGLASS) {
			temp = context.getString(R.string.breakglass_active);
			red = true;
		}

		if (temp.length() > 0) {
			statuses.add(temp);
		}

		// relays
		lockStatus = "";
		// Relay active sets the locked-open drawable; the final open/closed step below only sets
		// one when no relay or lock state did.
		doorDrawable = 0;
		if (((State & RELAY_ACTIVE) == RELAY_ACTIVE)) {
			temp = context.getString(R.string.relay_active);
			lockStatus = context.getString(R.string.unlocked);
			doorDrawable = R.drawable.door_open_locked;
		} else {

			// Clears the alarm text so it is not added again as a relay entry.
			temp = "";
		}
		if (((State & AUX_RELAY_ACTIVE) == AUX_RELAY_ACTIVE)) {
			temp = context.getString(R.string.aux_relay_active);
		}

		if (temp.length() > 0) {
			statuses.add(temp);
		}

		// physical
		temp = "";
		// Forced, ajar, voltage and fuse all turn the tint red; only the last of them that is set
		// supplies the text.
		if (((State & FORCED) == FORCED)) {
			temp = context.getString(R.string.door_forced);
			red = true;
		}
		if (((State & AJAR) == AJAR)) {
			temp = context.getString(R.string.door_ajar);
			red = true;
		}
		if (((State & VOLTAGE_PROBLEM) == VOLTAGE_PROBLEM)) {
			temp = context.getString(R.string.voltage_problem);
			red = true;
		}
		if (((State & READER_FUSE_FAIL) == READER_FUSE_FAIL)) {
			temp = context.getString(R.string.fuse_fail);
			red = true;
		}
		if (temp.length() > 0) {
			statuses.add(temp);
		}

		// Lock Status
		if (((State & LOCKED) == LOCKED)) {
			// Locked replaces both the relay text and the relay drawable, while unlocked and
			// interlocked below replace only the text; for example, State 256|131072|65536 ends
			// with interlocked text and door_closed_locked.
			lockStatus = context.getString(R.string.locked);
			doorDrawable = R.drawable.door_closed_locked;
		}
		if (((State & UNLOCKED) == UNLOCKED)) {
			lockStatus = context.getString(R.string.unlocked);
		}
		if (((State & INTERLOCKED) == INTERLOCKED)) {
			lockStatus = context.getString(R.string.interlocked);
		}
		if (lockStatus.length() > 0) {
			statuses.add(lockStatus);
		}

		// set the tint and drawable
		if (red) {
			tintColor = R.color.door_red;
		} else {
			tintColor = R.color.door_blue;
		}
		// Without a relay or lock drawable from above, the contact bit decides it.
		if (open && doorDrawable == 0) {
			// For example, a connected, enabled door with State 1 ends with door_open and
			// door_blue, and State 0 gives door_closed.
			doorDrawable = R.drawable.door_open;
		} else if (doorDrawable == 0) {
			doorDrawable = R.drawable.door_closed;
		}

	}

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

	public Integer getControllerID() {
		return ControllerID;
	}

	public void setControllerID(Integer controllerID) {
		ControllerID = controllerID;
	}

	public Integer getLocalDoorNumber() {
		return LocalDoorNumber;
	}

	public void setLocalDoorNumber(Integer localDoorNumber) {
		LocalDoorNumber = localDoorNumber;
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

	public List<String> getStatus() {
		return Status;
	}

	public void setStatus(List<String> status) {
		Status = status;
	}

	public List<Integer> getCameras() {
		return Cameras;
	}

	public void setCameras(List<Integer> cameras) {
		Cameras = cameras;
	}

	@Override
	public String toString() {
		// reflectionToString lists this object's instance fields, so the bit mask ints and the
		// cached display values appear alongside the JSON fields.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Orders doors by the name of their site in Globals.sites, ignoring case; it returns 0 when
	 * either site is not found.
	 */
	@Override
	public int compareTo(Door another) {
		int compare = 0;
		Site site = null;
		Site anotherSite = null;

		for (int c = 0; c < Globals.sites.size(); c++) {
			if (getSiteID() == Globals.sites.get(c).getID()) {
				site = Globals.sites.get(c);
			}

			if (another.getSiteID() == Globals.sites.get(c).getID()) {
				anotherSite = Globals.sites.get(c);
			}

			if (site != null && anotherSite != null) {
				// Setting c to the list size ends the loop as soon as both sites are found;
				// otherwise every site in the list is checked.
				c = Globals.sites.size();
			}
		}

		if (site != null && anotherSite != null) {
			// For example, sites named alpha and Beta give a negative result, so the alpha door
			// sorts first; a null site name throws NullPointerException.
			compare = site.getName().compareToIgnoreCase(anotherSite.getName());
		}
		return compare;
	}

}
