/*
 * Holds the sign-in tokens and converts them to and from JSON with Gson, using the wire names in
 * the SerializedName annotations. A plain new Gson() reads and writes every field whatever its
 * @Expose setting.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The token answer of the sign-in call (OAuth password grant), kept in Globals and in the
 * preferences as JSON.
 */
public class LoginObject {

    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    /**
     * A missing "expires_in" stays 0.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    @Expose
    @SerializedName("userName")
    private String userName;

    public static LoginObject fromJson(String json) {
        // Returns null for a null string and throws JsonSyntaxException for malformed JSON.
        return new Gson().fromJson(json, LoginObject.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserName() {
        return userName;
    }
}
