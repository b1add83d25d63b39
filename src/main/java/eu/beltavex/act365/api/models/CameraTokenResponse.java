/*
 * Holds a camera security token and its expiration time, both kept as the raw JSON strings;
 * nothing here parses the time or checks whether the token has expired.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CameraTokenResponse {

	@SerializedName("SecurityToken")
	@Expose
	private String SecurityToken;
	@SerializedName("ExpirationTime")
	@Expose
	private String ExpirationTime;

	public String getSecurityToken() {
		return SecurityToken;
	}

	public void setSecurityToken(String securityToken) {
		SecurityToken = securityToken;
	}

	public String getExpirationTime() {
		return ExpirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		ExpirationTime = expirationTime;
	}



}
