/*
 * Models the JSON body that changes a recipient's access window and the checks they must pass,
 * written by Gson. The outer request holds one AccessDuration and two Authentication objects of
 * the same shape, one under "authentication" and one under "authentication_signing". Callers build
 * the nested objects, attach them with the setters, then hand the request to the serializer;
 * nothing is derived or validated along the way.
 */
package com.calrenor.sdk.apis.v3.recipients.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateWorkflowSecurityAccessRequest {

    /**
     * Left null, the default Gson setup omits the whole "access_duration" object, while the
     * primitive applyToAll below is always written.
     */
    @SerializedName("access_duration")
    private AccessDuration accessDuration;

    @SerializedName("apply_to_all")
    private boolean applyToAll;

    private Authentication authentication;

    /**
     * Reuses the Authentication type, so a change to that class alters both the access block and
     * the signing block of the JSON.
     */
    @SerializedName("authentication_signing")
    private Authentication authenticationSigning;

    public AccessDuration getAccessDuration() {
        return accessDuration;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public Authentication getAuthenticationSigning() {
        return authenticationSigning;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setAccessDuration(AccessDuration accessDuration) {
        this.accessDuration = accessDuration;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void setAuthenticationSigning(Authentication authenticationSigning) {
        this.authenticationSigning = authenticationSigning;
    }


    /**
     * Holds an overall flag plus two alternative windows, one by date range and one by day count.
     * Nothing here checks that only one is enabled, so every sub-object that is set is sent. For
     * example, a DurationByDays with enabled true and totalDays "7" yields
     * "duration_by_days":{"duration":{"total_days":"7"},"enabled":true}.
     */
    public static class AccessDuration {
        @SerializedName("duration_by_date")
        private DurationByDate durationByDate;

        @SerializedName("duration_by_days")
        private DurationByDays durationByDays;

        private boolean enabled;

        public DurationByDate getDurationByDate() {
            return durationByDate;
        }

        public DurationByDays getDurationByDays() {
            return durationByDays;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setDurationByDate(DurationByDate durationByDate) {
            this.durationByDate = durationByDate;
        }

        public void setDurationByDays(DurationByDays durationByDays) {
            this.durationByDays = durationByDays;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public static class DurationByDays {
            private Duration duration;

            private boolean enabled;

            public Duration getDuration() {
                return duration;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setDuration(Duration duration) {
                this.duration = duration;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            /**
             * Shares its name with the class inside DurationByDate but is a separate type, so
             * refer to it as DurationByDays.Duration where both are in scope. The day count is a
             * String, so it is sent as a JSON string and is never parsed or range-checked here.
             */
            public static class Duration {
                @SerializedName("total_days")
                private String totalDays;

                public String getTotalDays() {
                    return totalDays;
                }

                public void setTotalDays(String totalDays) {
                    this.totalDays = totalDays;
                }
            }
        }

        public static class DurationByDate {
            private Duration duration;
            private boolean enabled;

            public Duration getDuration() {
                return duration;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setDuration(Duration duration) {
                this.duration = duration;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            /**
             * Start and end are plain strings passed through unchanged; neither their format nor
             * their order is checked, so an end before the start is sent as given.
             */
            public static class Duration {
                @SerializedName("end_date_time")
                private String endDateTime;

                @SerializedName("start_date_time")
                private String startDateTime;

                public String getEndDateTime() {
                    return endDateTime;
                }

                public String getStartDateTime() {
                    return startDateTime;
                }

                public void setEndDateTime(String endDateTime) {
                    this.endDateTime = endDateTime;
                }

                public void setStartDateTime(String startDateTime) {
                    this.startDateTime = startDateTime;
                }
            }
        }
    }

    /**
     * Groups an overall enabled flag with two verification methods, a password and an SMS one-time
     * code; each method has its own enabled flag, set independently of this one.
     */
    public static class Authentication {
        private boolean enabled;
        private Password password;

        @SerializedName("sms_otp")
        private SmsOtp smsOtp;

        public SmsOtp getSmsOtp() {
            return smsOtp;
        }

        /**
         * Returns the nested Password object, not the password text; the text is read through
         * Password.getUserPassword.
         */
        public Password getUserPassword() {
            return password;
        }

        public boolean setEnabled() {
            return enabled;
        }

        public void setPassword(Password password) {
            this.password = password;
        }

        public void setSmsOtp(SmsOtp smsOtp) {
            this.smsOtp = smsOtp;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public static class Password {

            /**
             * The explicit null is the same as the default; with Gson's default null handling, no
             * "user_password" key is written until a value is set.
             */
            @SerializedName("user_password")
            private String userPassword = null;

            private boolean enabled;

            public String getUserPassword() {
                return userPassword;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setUserPassword(String userPassword) {
                this.userPassword = userPassword;
            }
        }

        /**
         * Nested here for the request; the response side uses
         * com.calrenor.sdk.apis.v3.common.SmsOtp instead.
         */
        public static class SmsOtp {

            private boolean enabled;


            @SerializedName("mobile_number")
            private String mobileNumber;

            public String getMobileNumber() {
                return mobileNumber;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setMobileNumber(String mobileNumber) {
                this.mobileNumber = mobileNumber;
            }
        }
    }
}
