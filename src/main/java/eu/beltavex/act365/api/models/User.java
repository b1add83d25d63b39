/*
 * Holds a service user's profile and dashboard totals as read by Gson: user type and name, the
 * customer, installer and site ids, counts of customers, sites, controllers, offline controllers,
 * doors, cameras and card holders, and a per-site list of mustered card holder counts. getID
 * derives a short key from the customer or installer id.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class User {

    @Expose
    @SerializedName("ServiceUserType")
    private String ServiceUserType;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("CustomerID")
    private Integer CustomerID;

    /**
     * Read by getID only when CustomerID is 0.
     */
    @Expose
    @SerializedName("InstallerID")
    private Integer InstallerID;

    @Expose
    @SerializedName("SiteID")
    private Integer SiteID;

    /**
     * Counts rather than lists; each is null when the JSON omits it.
     */
    @Expose
    @SerializedName("Customers")
    private Integer Customers;

    @Expose
    @SerializedName("Sites")
    private Integer Sites;

    @Expose
    @SerializedName("Controllers")
    private Integer Controllers;

    @Expose
    @SerializedName("ControllersOffline")
    private Integer ControllersOffline;

    @Expose
    @SerializedName("Doors")
    private Integer Doors;

    @Expose
    @SerializedName("Cameras")
    private Integer Cameras;

    @Expose
    @SerializedName("CardHolders")
    private Integer CardHolders;

    /**
     * Starts empty, so a user with no muster data has an empty list rather than null unless a
     * setter or the JSON replaces it.
     */
    @Expose
    @SerializedName("MusteredCardHolders")
    private List<MusteredCardHolder> MusteredCardHolders = new ArrayList<>();

    /**
     * Prefers the customer id: CustomerID 42 gives _c_42, while CustomerID 0 with InstallerID 7
     * gives _i_7. CustomerID is unboxed for the comparison, so it must not be null, and
     * InstallerID must not be null whenever CustomerID is 0.
     */
    public String getID() {
        if (this.getCustomerID() != 0) {
            return "_c_" + this.getCustomerID().intValue();
        } else {
            return "_i_" + this.getInstallerID().intValue();
        }
    }

    public String getServiceUserType() {
        return ServiceUserType;
    }

    public void setServiceUserType(String serviceUserType) {
        ServiceUserType = serviceUserType;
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

    public Integer getInstallerID() {
        return InstallerID;
    }

    public void setInstallerID(Integer installerID) {
        InstallerID = installerID;
    }

    public Integer getSiteID() {
        return SiteID;
    }

    public void setSiteID(Integer siteID) {
        SiteID = siteID;
    }

    public Integer getCustomers() {
        return Customers;
    }

    public void setCustomers(Integer customers) {
        Customers = customers;
    }

    public Integer getSites() {
        return Sites;
    }

    public void setSites(Integer sites) {
        Sites = sites;
    }

    public Integer getControllers() {
        return Controllers;
    }

    public void setControllers(Integer controllers) {
        Controllers = controllers;
    }

    public Integer getControllersOffline() {
        return ControllersOffline;
    }

    public void setControllersOffline(Integer controllersOffline) {
        ControllersOffline = controllersOffline;
    }

    public Integer getDoors() {
        return Doors;
    }

    public void setDoors(Integer doors) {
        Doors = doors;
    }

    public Integer getCameras() {
        return Cameras;
    }

    public void setCameras(Integer cameras) {
        Cameras = cameras;
    }

    public Integer getCardHolders() {
        return CardHolders;
    }

    public void setCardHolders(Integer cardHolders) {
        CardHolders = cardHolders;
    }

    public List<MusteredCardHolder> getMusteredCardHolders() {
        return MusteredCardHolders;
    }

    public void setMusteredCardHolders(List<MusteredCardHolder> musteredCardHolders) {
        MusteredCardHolders = musteredCardHolders;
    }
}
