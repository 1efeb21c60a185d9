/*
 * Saves the initials appearance by PUTting a small JSON body to the initials appearance path and
 * parsing the reply as a plain Response. default_method is always sent. upload_image and
 * text_value are included only when they are non-empty.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateInitialsAppearance extends Request {
    private final String method;
    private final String uploadImage;
    private final String textValue;

    /**
     * The arguments are stored as given; emptiness is checked only later, when send builds the
     * body.
     */
    public UpdateInitialsAppearance(String method, String uploadImage, String textValue) {
        this.method = method;
        this.uploadImage = uploadImage;
        this.textValue = textValue;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response result = null;
        try {
            String requestLink = AppSettings2.getString("url", "");
            // This targets the initials entry, while UpdateSignatureAppearance builds the same
            // body for the appearance/mobile path.
            requestLink = requestLink + "/v4/settings/signatures/appearance/initials";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject base = new JsonObject();
            base.addProperty("default_method", method);
            // Null and empty strings are treated alike and their key is left out. For example,
            // ("m", null, "AB") sends {"default_method":"m","text_value":"AB"}.
            if (uploadImage != null && !uploadImage.isEmpty())
                base.addProperty("upload_image", uploadImage);
            if (textValue != null && !textValue.isEmpty())
                base.addProperty("text_value", textValue);

            result = parseResponse(HttpRequester.getInstance().put(requestLink, base.toString()));
        } catch (Exception e) {
            // a failed request yields null
            printExceptionInDebug(e);
        }
        return result;
    }
}
