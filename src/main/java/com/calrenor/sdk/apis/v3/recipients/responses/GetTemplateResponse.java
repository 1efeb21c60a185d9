/*
 * Holds a list of templates and their total count, reusing the Template type nested in
 * GetWorkflowDetailsResponse.Documents, so any change to that class changes what this response
 * reads.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

public class GetTemplateResponse extends Response implements Serializable {

    private List<GetWorkflowDetailsResponse.Documents.Template> templatesList;

    /**
     * Gson matches keys case-sensitively, so this reads only the capitalized "TotalRecords" key.
     */
    @SerializedName("TotalRecords")
    private String totalRecords;

    public List<GetWorkflowDetailsResponse.Documents.Template> getTemplatesList() {
        return templatesList;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTemplatesList(List<GetWorkflowDetailsResponse.Documents.Template> templatesList) {
        this.templatesList = templatesList;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }
}
