/*
 * Applies a named template to one document in a package, optionally to all documents, by POSTing
 * template_name and apply_to_all. The reply is read as an AddPackageResponse, and send narrows its
 * return type so callers get the typed response, or null if anything throws.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;
import com.calrenor.sdk.http.HttpRequester;

public class ApplyWorkflowTemplate extends Request {

    private final String documentID;
    private final String templateName;
    private final String templateId;
    private final boolean isApplyAll;

    public ApplyWorkflowTemplate(String packageID, String documentID, String templateName, String templateId, boolean isApplyAll) {
        // packageID is assigned directly; with no explicit super call, the base class's
        // no-argument constructor runs first.
        this.packageID = packageID;
        this.documentID = documentID;
        this.templateName = templateName;
        this.templateId = templateId;
        this.isApplyAll = isApplyAll;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, AddPackageResponse.class);
    }

    @Override
    public AddPackageResponse send() {
        AddPackageResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/template";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            json.addProperty("template_name", templateName);
            json.addProperty("apply_to_all", isApplyAll);
            Response jsonResponse = HttpRequester.getInstance().post(url, json.toString());
            // The cast depends on assembleResponse returning an instance of the class it is given;
            // a ClassCastException is caught like any other error and leaves null.
            response = (AddPackageResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
