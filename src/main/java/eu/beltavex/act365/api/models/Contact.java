/*
 * Data model for a contact's name, phone and email, each a plain string mapped from its
 * capitalised JSON key and never checked or formatted here.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {

	@SerializedName("Name")
	@Expose
	private String Name;
	@SerializedName("Phone")
	@Expose
	private String Phone;
	@SerializedName("Email")
	@Expose
	private String Email;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

}
