package eu.beltavex.act365.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of UserPermissions' PermissionList: an entity (DOOR, CAMERA, CARDHOLDER, MUSTER,
 * LOGEVENT) and the actions the user may take on it (READ, CREATE, UPDATE, PASS, ...).
 */
public class PermissionList {

    @Expose
    @SerializedName("Entity")
    private String entity;

    @Expose
    @SerializedName("Actions")
    private List<String> actions = null;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public List<String> getActions() {
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }
}
