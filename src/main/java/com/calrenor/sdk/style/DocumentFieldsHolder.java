/*
 * Bundles a document id, its fields response and a page index into one object.
 */
package com.calrenor.sdk.style;

import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public class DocumentFieldsHolder {
    private String documentId;
    private GetDocumentFieldsResponse fieldsResponse;
    private int pageIndex;

    /**
     * The values are fixed here, since there are no setters. The response object is stored by
     * reference.
     */
    public DocumentFieldsHolder(String documentId, GetDocumentFieldsResponse fieldsResponse, int pageIndex) {
        this.documentId = documentId;
        this.fieldsResponse = fieldsResponse;
        this.pageIndex = pageIndex;
    }

    public GetDocumentFieldsResponse getFieldsResponse() {
        return fieldsResponse;
    }

    public String getDocumentId() {
        return documentId;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
