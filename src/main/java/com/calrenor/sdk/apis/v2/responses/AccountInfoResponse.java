/*
 * Holds the account profile from the v2 account info call as a Gson-mapped bean. The top-level
 * fields carry creation time, email, name and status. A nested ServicePlan groups billing terms,
 * usage constraints, feature names and boolean settings. Gson fills the private fields by
 * reflection, so the getters hand back only what was parsed, and setServicePlan is the one
 * mutator, letting a caller swap the whole plan after parsing.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class AccountInfoResponse extends Response implements Serializable
{
    @SerializedName("created_on")
    private String createdOn;
    private String  email;
    private String  name;

    @SerializedName("service_plan")
    private ServicePlan  servicePlan;

    private String       status;

    public String getCreatedOn()
    {
        return createdOn;
    }

    public String getEmail()
    {
        return email;
    }

    public String getName()
    {
        return name;
    }

    public ServicePlan getServicePlan()
    {
        return servicePlan;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Stores the given reference rather than a copy, so later changes to the passed object show
     * through getServicePlan; passing null clears the plan.
     */
    public void setServicePlan(ServicePlan servicePlan)
    {
        this.servicePlan = servicePlan;
    }

    /**
     * Each nested object stays null when its JSON key is absent, so callers should check
     * getBilling, getConstraints and getSettings before dereferencing them.
     */
    public static class ServicePlan
    {

        private Billing      billing;

        private Constraints  constraints;

        private String[]     features;

        private String       name;

        private Settings     settings;

        private String       type;

        public Billing getBilling()
        {
            return billing;
        }

        public Constraints getConstraints()
        {
            return constraints;
        }

        /**
         * Returns the parsed array itself, so writes by the caller into it change what later calls
         * return; null if the key was missing.
         */
        public String[] getFeatures()
        {
            return features;
        }

        public String getName()
        {
            return name;
        }

        public Settings getSettings()
        {
            return settings;
        }

        public String getType()
        {
            return type;
        }

        public static class Billing
        {

            private String  mode;

            @SerializedName("payment_type")
            private String  paymentType;

            /**
             * Prices are kept as the strings the service sent, so any arithmetic on them needs
             * parsing by the caller.
             */
            private String  price;

            @SerializedName("yearly_price")
            private String  yearlyPrice;

            public String getMode()
            {
                return mode;
            }

            public String getPaymentType()
            {
                return paymentType;
            }

            public String getPrice()
            {
                return price;
            }

            public String getYearlyPrice()
            {
                return yearlyPrice;
            }

        }

        /**
         * Limits are strings too and are left unparsed, so comparing one against a usage figure
         * means converting it first.
         */
        public static class Constraints
        {
            @SerializedName("max_upload_size")
            private String  maxUploadSize;

            private String  signatures;
            private String  storage;
            private String  templates;
            private String  users;
            private String  workflows;

            public String getMaxUploadSize()
            {
                return maxUploadSize;
            }

            public String getSignatures()
            {
                return signatures;
            }

            public String getStorage()
            {
                return storage;
            }

            public String getTemplates()
            {
                return templates;
            }

            public String getUsers()
            {
                return users;
            }

            public String getWorkflows()
            {
                return workflows;
            }

        }

        /**
         * The flags are primitive booleans, so a key that is missing from the JSON, or sent as
         * null, reads as false and cannot be told apart from an explicit false.
         */
        public static class Settings
        {

            @SerializedName("auto_archiving")
            private boolean  autoArchiving;
            @SerializedName("auto_deletion")
            private boolean  autoDeletion;
            @SerializedName("signing_keys_with_password")
            private boolean  signingKeysWithPassword;
            @SerializedName("sms_otp")
            private boolean  smsOtp;
            /**
             * The JSON key must match this spelling exactly for the flag to be read.
             */
            @SerializedName("witness_siganture")
            private boolean  witnessSiganture;

            public boolean isAutoArchiving()
            {
                return autoArchiving;
            }

            public boolean isAutoDeletion()
            {
                return autoDeletion;
            }

            public boolean isSigningKeysWithPassword()
            {
                return signingKeysWithPassword;
            }

            public boolean isSmsOtp()
            {
                return smsOtp;
            }

            public boolean isWitnessSiganture()
            {
                return witnessSiganture;
            }

        }
    }
}
