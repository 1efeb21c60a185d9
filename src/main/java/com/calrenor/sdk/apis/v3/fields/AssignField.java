/*
 * Assigns fields in a document, each with an order value, by putting a JSON array to the
 * document's fields/assign URL. One constructor takes a list of assignments and the other takes a
 * single one; the single form may also carry level-of-assurance values set through
 * setLevelOfAssurances before send. send builds one JSON object per assignment and, for a single
 * assignment, adds the level-of-assurance array when it is set. The reply is parsed as a plain
 * Response, and any exception yields null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AssignFieldRequest;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignField extends Request {
    private final String documentId;
    private String[] levelOfAssurances;
    /**
     * Starts as an empty list, which stays in place when the single-assignment constructor runs,
     * so send takes the single branch.
     */
    private ArrayList<AssignFieldRequest> assignFieldList = new ArrayList<>();
    private AssignFieldRequest assignFieldRequest;

    public AssignField(String packageId, String documentId, ArrayList<AssignFieldRequest> assignFieldList) {
        super(packageId);
        this.documentId = documentId;
        this.assignFieldList = assignFieldList;
    }

    /**
     * @return String[]
     */
    public String[] getLevelOfAssurances() {
        return levelOfAssurances;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentId + "/fields/assign";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JSONArray requestArray = new JSONArray();
            // A null or empty list selects the single assignment; if that was never set either,
            // the getter call throws, and send returns null.
            if(this.assignFieldList== null || this.assignFieldList.isEmpty()) {
                // Example: field Sig1 with order value O and assurances A and B gives
                // [{"field_name":"Sig1","order":O,"level_of_assurance":["A","B"]}], apart from key
                // order.
                JSONObject json = new JSONObject();
                json.put("field_name", assignFieldRequest.getFieldName());
                json.put("order", assignFieldRequest.getOrder());
                // Only the single branch writes level_of_assurance; list items are sent with
                // field_name and order alone.
                if (levelOfAssurances != null) {
                    JSONArray laoArray = new JSONArray();
                    for (String lao : levelOfAssurances) {
                        laoArray.put(lao);
                    }
                    json.put("level_of_assurance", laoArray);
                }
                requestArray.put(json);
            } else {
                // Keeps the list's order in the array, with one object per entry.
                for (int i = 0; i < assignFieldList.size(); i++) {
                    AssignFieldRequest tempAssign = assignFieldList.get(i);
                    JSONObject json = new JSONObject();
                    json.put("field_name", tempAssign.getFieldName());
                    json.put("order", tempAssign.getOrder());
                    requestArray.put(json);
                }
            }
            // Always a PUT of an array, even for one assignment.
            response = parseResponse(HttpRequester.getInstance().put(url, requestArray.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    /**
     * Takes effect only if called before send, and only for the single-assignment form.
     */
    public void setLevelOfAssurances(String[] levelOfAssurances) {
        this.levelOfAssurances = levelOfAssurances;
    }

    public AssignField(String packageID, String documentId, AssignFieldRequest assignField) {
        super(packageID);
        this.documentId = documentId;
        this.assignFieldRequest = assignField;
    }
}
