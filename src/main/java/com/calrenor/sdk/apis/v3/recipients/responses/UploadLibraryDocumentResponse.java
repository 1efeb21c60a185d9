package com.calrenor.sdk.apis.v3.recipients.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class UploadLibraryDocumentResponse extends Response {

	/**
	 * Read from the document_id key. getDocumentID returns null if the response has no such key.
	 */
	@SerializedName("document_id")
	private String documentId;

	/**
	 * Use to get document id
	 *
	 * @return Document ID of library document
	 */
	public String getDocumentID() {
		return documentId;
	}
}
