/*
 * Replaces one recipient in a package's workflow with a PUT to the path named by that recipient's
 * order and type. send maps the recipient to JSON, translating display role labels to role codes,
 * and always sets email_notification to true. An email language code set earlier through
 * setEmailLanguageCode is added only when it is non-null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.models.Recipient;

public class UpdateRecipient extends Request {

    private final Recipient recipient;
    /**
     * Optional and set after construction; it is included only if set before send runs.
     */
    private String emailLanguageCode;

    public UpdateRecipient(String packageID, Recipient recipient) {
        super(packageID);
        this.recipient = recipient;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For order 3 and type user the path ends /workflow/3/user.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + recipient.getOrder() + "/" + recipient.getType();
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            // Type values here are singular (user, group, placeholder); any other value adds no
            // name or email keys, but the PUT is still sent.
            switch (recipient.getType()) {
                case "user":
                    json.addProperty("user_name", recipient.getName());
                    json.addProperty("user_email", recipient.getEmail());
                    break;
                case "group":
                    json.addProperty("group_name", recipient.getName());
                    break;
                case "placeholder":
                    json.addProperty("placeholder", recipient.getName());
                    break;
            }
            if (recipient.getSigningOrder() > 0) {
                json.addProperty("signing_order", recipient.getSigningOrder());
            }

            // A switch on a null String throws NullPointerException, so a null role aborts before
            // the PUT, and send returns null.
            switch (recipient.getRole()) {
                // Host Meeting and Meeting Host both map to INPERSON_HOST, Send a Copy maps to
                // CARBON_COPY, and any other role string is sent unchanged.
                case "Host Meeting":
                case "Meeting Host":
                    json.addProperty("role", "INPERSON_HOST");
                    break;
                case "Send a Copy":
                    json.addProperty("role", "CARBON_COPY");
                    break;
                default:
                    json.addProperty("role", recipient.getRole());
                    break;
            }
            // The recipient's own notification flag is not read here; true is always sent.
            json.addProperty("email_notification", true);
            if (emailLanguageCode != null) {
                json.addProperty("email_language_code", emailLanguageCode);
            }
            Response jsonResponse = HttpRequester.getInstance().put(url, json.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setEmailLanguageCode(String emailLanguageCode) {
        this.emailLanguageCode = emailLanguageCode;
    }
}
