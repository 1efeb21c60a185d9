/*
 * Holds a workflow's access settings read from JSON. One block can limit access by a date range or
 * by a number of days. The other holds password and SMS one-time-code settings. Each block and
 * sub-block has its own enabled flag, so a caller checks the outer flag and then the inner one
 * before reading values. A missing block comes back null and a missing flag false.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.SmsOtp;

import java.io.Serializable;

public class GetWorkflowSecurityAccessResponse extends Response {

	/**
	 * Only the two top-level blocks have setters; everything nested is filled by parsing alone.
	 */
	@SerializedName("access_duration")
	private AccessDuration accessDuration;

	@SerializedName("access_security")
	private AccessSecurity accessSecurity;

	public AccessDuration getAccessDuration() {
		return accessDuration;
	}

	public AccessSecurity getAccessSecurity() {
		return accessSecurity;
	}

	public void setAccessDuration(AccessDuration accessDuration) {
		this.accessDuration = accessDuration;
	}

	public void setAccessSecurity(AccessSecurity accessSecurity) {
		this.accessSecurity = accessSecurity;
	}

	public static class AccessDuration implements Serializable {
		@SerializedName("duration_by_date")
		private DurationByDate durationByDate;

		@SerializedName("duration_by_days")
		private DurationByDays durationByDays;

		/**
		 * This flag is separate from the enabled flags of DurationByDate and DurationByDays, and
		 * nothing here stops both inner choices from being present at once.
		 */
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

		public static class DurationByDays implements Serializable {
			private Duration duration;
			private boolean enabled;

			public Duration getDuration() {
				return duration;
			}

			public boolean isEnabled() {
				return enabled;
			}

			/**
			 * total_days arrives as a string, so callers must convert it to a number themselves; a
			 * non-numeric value is not rejected here.
			 */
			public static class Duration implements Serializable {
				@SerializedName("total_days")
				private String totalDays;

				public String getTotalDays() {
					return totalDays;
				}
			}
		}

		public static class DurationByDate implements Serializable {
			private Duration duration;
			private boolean enabled;

			public Duration getDuration() {
				return duration;
			}

			public boolean isEnabled() {
				return enabled;
			}

			/**
			 * Start and end stay raw strings with no date parsing or order check, so an end before
			 * the start passes through unchanged.
			 */
			public static class Duration implements Serializable {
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
			}
		}
	}

	public static class AccessSecurity implements Serializable {
		private boolean enabled;
		private Security security;

		@SerializedName("sms_otp")
		private SmsOtp smsOtp;

		public Security getSecurity() {
			return security;
		}

		public SmsOtp getSmsOtp() {
			return smsOtp;
		}

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * password is exposed exactly as it came in the reply; nothing here checks it against
		 * isEnabled.
		 */
		public static class Security implements Serializable {
			private boolean enabled;
			private String password;

			public String getPassword() {
				return password;
			}

			public boolean isEnabled() {
				return enabled;
			}
		}
	}
}
