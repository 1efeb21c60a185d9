package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.io.InputStream;

/**
 * A page image: the body stays an unread stream, which the caller reads and closes.
 */
public class DocumentImageResponse extends Response {
	private transient InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
