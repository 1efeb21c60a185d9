/*
 * Adds a batch of recipients to a package's workflow in one POST. send turns each Recipient into a
 * JSON object whose keys depend on its type, collects the objects in a JSON array and posts it.
 * parseResponse then unwraps the reply and copies the HTTP status onto it. Only the first
 * recipient's type goes into the URL.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.models.Recipient;

import java.util.List;

public class AddRecipientToWorkflow extends Request {

    /**
     * Needs at least one entry: send reads index 0 for the URL, and an empty list throws there, is
     * caught, and makes send return null.
     */
    private final List<Recipient> recipients;

    public AddRecipientToWorkflow(String packageID, List<Recipient> recipients) {
        super(packageID);
        this.recipients = recipients;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        // Starts as an empty Response, so a reply with no body still yields a non-null object that
        // carries the status.
        Response response = new Response();
        if (baseResponse.getJsonResponse() != null && !baseResponse.getJsonResponse().isEmpty()) {
            String jsonResponse = baseResponse.getJsonResponse();
            // Strip the enclosing array brackets
            if (jsonResponse.startsWith("[") && jsonResponse.endsWith("]")) {
                // A one-element array such as [{"a":1}] becomes {"a":1}, which Gson can read as a
                // single Response object.
                jsonResponse = jsonResponse.substring(1, jsonResponse.length() - 1);
            }
            response = new Gson().fromJson(jsonResponse, Response.class);
        }
        // Status code and message always come from the raw reply and replace whatever Gson filled
        // in.
        response.setStatusCode(baseResponse.getStatusCode());
        response.setStatusMessage(baseResponse.getStatusMessage());
        return response;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + recipients.get(0).getType();
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonArray json = new JsonArray();
            for (int i = 0; i < recipients.size(); i++) {
                JsonObject subDocument = new JsonObject();
                // Type strings here are the plural forms users, groups and placeholder; any other
                // type adds no name or email keys, but the object is still sent.
                switch (recipients.get(i).getType()) {
                    case "users":
                        subDocument.addProperty("user_email", recipients.get(i).getEmail());
                        subDocument.addProperty("user_name", recipients.get(i).getName());
                        break;
                    case "groups":
                        subDocument.addProperty("group_name", recipients.get(i).getName());
                        break;
                    case "placeholder":
                        subDocument.addProperty("placeholder", recipients.get(i).getName());
                        break;
                }
                // Signing order is sent only when positive; zero or a negative value leaves the
                // key out.
                if (recipients.get(i).getSigningOrder() > 0) {
                    subDocument.addProperty("signing_order", recipients.get(i).getSigningOrder());
                }

                // The label Host Meeting becomes the role code INPERSON_HOST; every other role
                // string is passed through unchanged.
                if ("Host Meeting".equals(recipients.get(i).getRole())) {
                    subDocument.addProperty("role", "INPERSON_HOST");
                } else {
                    subDocument.addProperty("role", recipients.get(i).getRole());
                }

                // email_notification is written for every recipient, whether true or false.
                subDocument.addProperty("email_notification", recipients.get(i).isEmailNotification());
                json.add(subDocument);
            }
            Response jsonResponse = HttpRequester.getInstance().post(url, json.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
