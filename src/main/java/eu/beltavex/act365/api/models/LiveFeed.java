/*
 * Carries the single BaseURL value that Gson reads from a live feed response.
 */
package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveFeed {

    @Expose
    @SerializedName("BaseURL")
    private String BaseURL;

    public String getBaseURL() {
        return this.BaseURL;
    }

    public void setBaseURL(String baseURL) {
        this.BaseURL = baseURL;
    }
}
