package com.calrenor.sdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * A recipient as the pickers and the recipients list send it to the workflow (AddRecipientToWorkflow,
 * UpdateRecipient). The user name, e-mail and type are the recipient's name, e-mail and type.
 */
public class Recipient implements Serializable {
    private String name;
    private String email;
    /** "user", "group" or "placeholder"; "users" and "groups" when adding. */
    private String type;
    private String role;
    private int order;
    private int signingOrder;
    private boolean enabled;
    private boolean roleChanged;
    private boolean emailNotification = true;
    private String emailLanguageCode;
    private List<?> groupMembers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserEmail(String userEmail) {
        this.email = userEmail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserType(String userType) {
        this.type = userType;
    }

    public String getRecipientType() {
        return type;
    }

    /** A recipient is known by its e-mail, or by its name when it is a group or a placeholder. */
    public String getRecipientId() {
        return email != null ? email : name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSigningOrder() {
        return signingOrder;
    }

    public void setSigningOrder(int signingOrder) {
        this.signingOrder = signingOrder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRoleChanged(boolean roleChanged) {
        this.roleChanged = roleChanged;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public String getEmailLanguageCode() {
        return emailLanguageCode;
    }

    public void setEmailLanguageCode(String emailLanguageCode) {
        this.emailLanguageCode = emailLanguageCode;
    }

    public void setGroupMembers(List<?> groupMembers) {
        this.groupMembers = groupMembers;
    }
}
