package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the legacy v2 document list: the document summaries GetDocumentList builds from the
 * server's array.
 */
public class DocumentListResponse extends Response implements Serializable
{
    @SerializedName("documents")
    private List<DocumentResponse> documentList = new ArrayList<>();

    public List<DocumentResponse> getDocumentList()
    {
        return documentList;
    }
}
