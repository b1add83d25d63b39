/*
 * Holds a site's id, name, owning customer, address and contact as read by Gson, and getAddress
 * never returns null.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Site {

    @Expose
    @SerializedName("ID")
    private Integer ID;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("CustomerID")
    private Integer CustomerID;

    @Expose
    @SerializedName("Address")
    private Address Address;

    @Expose
    @SerializedName("Contact")
    private Contact Contact;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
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

    public Address getAddress() {
        // A missing address yields a fresh placeholder with 0.0 coordinates, empty text and the
        // location-accurate flag false; it is not stored, so each call builds a new one and edits
        // to it are lost until setAddress is called.
        if(Address==null)
        {
            Address a = new Address();
            a.setLatitude(0.0);
            a.setLongitude(0.0);
            a.setAddressLine1("");
            a.setAddressLine2("");
            a.setCity("");
            a.setCountry("");
            a.setLocationAccurate(false);
            return a;
        }
        return Address;
    }

    public void setAddress(Address Address) {
        this.Address = Address;
    }

    public Contact getContact() {
        return Contact;
    }

    public void setContact(Contact contact) {
        Contact = contact;
    }
}
