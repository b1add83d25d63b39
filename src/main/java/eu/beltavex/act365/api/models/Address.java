/*
 * Data model for a location that Gson reads from and writes to JSON, each field tied to its
 * capitalised key by @SerializedName.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address{
  
   @SerializedName("AddressLine1")
   @Expose
   private String AddressLine1;
   @SerializedName("AddressLine2")
   @Expose
   private String AddressLine2;
   @SerializedName("City")
   @Expose
   private String City;
   @SerializedName("Country")
   @Expose
   private String Country;
   /**
    * Primitive, so a missing JSON key leaves 0.0 rather than null, and getLongitude never returns
    * null.
    */
   @SerializedName("Longitude")
   @Expose
   private double Longitude;
   @SerializedName("Latitude")
   @Expose
   private double Latitude;
   /**
    * A Boolean rather than boolean, so the value stays null when the key is absent.
    */
   @SerializedName("LocationAccurate")
   @Expose
   private Boolean LocationAccurate;
   
	public String getAddressLine1() {
		return AddressLine1;
	}
	public void setAddressLine1(String addressLine1) {
		AddressLine1 = addressLine1;
	}
	public String getAddressLine2() {
		return AddressLine2;
	}
	public void setAddressLine2(String addressLine2) {
		AddressLine2 = addressLine2;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public Double getLongitude() {
		return Longitude;
	}
	/**
	 * The argument is unboxed into a primitive, so passing null throws NullPointerException
	 * instead of clearing the value.
	 */
	public void setLongitude(Double longitude) {
		Longitude = longitude;
	}
	public Double getLatitude() {
		return Latitude;
	}
	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}
	public Boolean getLocationAccurate() {
		return LocationAccurate;
	}
	public void setLocationAccurate(Boolean locationAccurate) {
		LocationAccurate = locationAccurate;
	}


   

}
