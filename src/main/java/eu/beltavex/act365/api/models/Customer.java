/*
 * Data model for a customer with an ID and a name, plus nested Address and Contact objects that
 * Gson builds from the JSON objects under those keys; an absent key leaves that object null.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {

	@SerializedName("ID")
	@Expose
	private Integer ID;
	@SerializedName("Name")
	@Expose
	private String Name;
	@SerializedName("Address")
	@Expose
	private Address Address;
	@SerializedName("Contact")
	@Expose
	private Contact Contact;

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

	public Address getAddress() {
		return Address;
	}

	public void setAddress(Address address) {
		Address = address;
	}

	public Contact getContact() {
		return Contact;
	}

	public void setContact(Contact contact) {
		Contact = contact;
	}

}
