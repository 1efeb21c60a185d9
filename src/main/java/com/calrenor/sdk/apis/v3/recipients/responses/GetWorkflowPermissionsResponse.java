/*
 * Holds a workflow's recipient permissions read from a JSON reply: four boolean flags and a nested
 * legal-notice block, all read through getters. The SerializedName annotations give the snake_case
 * JSON keys. Fields without one, such as download and print, match a key spelled like the field.
 * The nested types implement Serializable, so the whole tree can be serialized with the response.
 * A missing flag reads false and a missing block reads null.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class GetWorkflowPermissionsResponse extends Response {

	/**
	 * The flags have getters but no setters, so only parsing fills them; of the top-level fields,
	 * only the legal-notice block can be replaced afterwards.
	 */
	@SerializedName("add_attachment")
	private boolean addAttachment;

	@SerializedName("add_text")
	private boolean addText;

	/**
	 * There is no annotation here, so Gson matches the JSON key "download" to this field directly.
	 */
	private boolean download;

	@SerializedName("legal_notice")
	private LegalNotice legalNotice;

	private boolean print;

	public LegalNotice getLegalNotice() {
		return legalNotice;
	}

	public boolean isAddAttachment() {
		return addAttachment;
	}

	public boolean isAddText() {
		return addText;
	}

	public boolean isDownload() {
		return download;
	}

	public boolean isPrint() {
		return print;
	}

	public void setLegalNotice(LegalNotice legalNotice) {
		this.legalNotice = legalNotice;
	}

	/**
	 * enabled is kept apart from the notice data, so a block can carry notices while its flag is
	 * false; callers check isEnabled before using them.
	 */
	public static class LegalNotice implements Serializable {
		/**
		 * This is null, not an empty array, when the key is absent, so callers must check before
		 * iterating.
		 */
		@SerializedName("allowed_notices")
		private AllowedNotice[] allowedNotices;

		@SerializedName("default_notice")
		private DefaultNotice defaultNotice;

		private boolean enabled;

		public AllowedNotice[] getAllowedNotices() {
			return allowedNotices;
		}

		public DefaultNotice getDefaultNotice() {
			return defaultNotice;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setAllowedNotices(AllowedNotice[] allowedNotices) {
			this.allowedNotices = allowedNotices;
		}

		public void setDefaultNotice(DefaultNotice defaultNotice) {
			this.defaultNotice = defaultNotice;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * DefaultNotice and AllowedNotice use the same three keys, so one notice entry reads the
		 * same way in either place.
		 */
		public static class DefaultNotice implements Serializable {
			@SerializedName("legal_notice_html")
			private String legalNoticeHtml;

			@SerializedName("legal_notice_id")
			private String legalNoticeId;

			@SerializedName("legal_notice_name")
			private String legalNoticeName;

			public String getLegalNoticeHtml() {
				return legalNoticeHtml;
			}

			public String getLegalNoticeId() {
				return legalNoticeId;
			}

			public String getLegalNoticeName() {
				return legalNoticeName;
			}
		}

		public static class AllowedNotice implements Serializable {
			@SerializedName("legal_notice_html")
			private String legalNoticeHtml;

			@SerializedName("legal_notice_id")
			private String legalNoticeId;

			@SerializedName("legal_notice_name")
			private String legalNoticeName;

			public String getLegalNoticeHtml() {
				return legalNoticeHtml;
			}

			public String getLegalNoticeId() {
				return legalNoticeId;
			}

			public String getLegalNoticeName() {
				return legalNoticeName;
			}
		}
	}
}
