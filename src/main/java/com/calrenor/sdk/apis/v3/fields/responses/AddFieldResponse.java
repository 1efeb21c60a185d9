package com.calrenor.sdk.apis.v3.fields.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * <code>AddFieldResponse</code> is the response returned after adding a field to a document.
 */
public class AddFieldResponse extends Response {


	/**
	 * Name of the added field on the document
	 */
	@SerializedName(value="field_name")
	private String fieldName;
	/**
	 * Value of the added field on the document
	 */
	private String value;

	/**
	 * Get the name of added field.
	 *
	 * @return {@link #fieldName}
	 */
	public String getFieldName() {
		// Both fields start null and this class has no setters, so a null here means nothing
		// filled that field in.
		return this.fieldName;
	}

	/**
	 * Get the value of added field.
	 *
	 * @return {@link #value}
	 */
	public String getValue() {
		return this.value;
	}
}
