/*
 * Holds whether access is allowed for a customer and site, plus a list of permission entries, as
 * read by Gson.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserPermissions {

    /**
     * Primitive fields default to false and 0 when the JSON omits them, so absence cannot be told
     * apart from those values.
     */
    @Expose
    @SerializedName("AccessAllowed")
    private boolean accessAllowed;

    @Expose
    @SerializedName("CustomerID")
    private int customerID;

    @Expose
    @SerializedName("SiteID")
    private int siteID;

    /**
     * Unlike the lists in Event and User this starts null, so callers get null when the JSON has
     * no PermissionList.
     */
    @Expose
    @SerializedName("PermissionList")
    private List<PermissionList> permissionList = null;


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

    public boolean isAccessAllowed() {
        return accessAllowed;
    }

    public void setAccessAllowed(boolean accessAllowed) {
        this.accessAllowed = accessAllowed;
    }

    public List<PermissionList> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<PermissionList> permissionList) {
        this.permissionList = permissionList;
    }

}
