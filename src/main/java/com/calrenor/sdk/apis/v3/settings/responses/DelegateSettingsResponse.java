/*
 * Models the delegate-signing settings that DelegateSettings reads. It holds an enabled flag and a
 * nested Delegation with the delegate's email, name, from and to, the same keys that
 * UpdateDelegateSigning sends.
 */
package com.calrenor.sdk.apis.v3.settings.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class DelegateSettingsResponse extends Response implements Serializable {
    /**
     * A missing enabled key leaves false and a missing delegate object leaves null, so callers
     * must check getDelegate before reading from it.
     */
    private boolean enabled;

    private Delegation delegate;

    public Delegation getDelegate() {
        return delegate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDelegate(Delegation delegate) {
        this.delegate = delegate;
    }

    /**
     * The fields are public as well as having getters, so code can read or overwrite them
     * directly.
     */
    public static class Delegation implements Serializable {
        @SerializedName("user_email")
        public String userEmail;

        @SerializedName("user_name")
        public String userName;

        @SerializedName("from")
        public String from;

        @SerializedName("to")
        public String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserName() {
            return userName;
        }
    }
}
