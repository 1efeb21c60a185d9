/*
 * Saves the mobile hand-signature appearance by PUTting JSON to the appearance/mobile path and
 * parsing the reply as a plain Response. It builds the same body as UpdateInitialsAppearance, with
 * default_method always present and the two optional keys added only when non-empty. Only the path
 * differs.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateSignatureAppearance extends Request {
    private final String method;
    private final String uploadImage;
    private final String textValue;

    /**
     * The values are kept exactly as passed; null or empty optional values are filtered only when
     * send builds the body.
     */
    public UpdateSignatureAppearance(String method, String uploadImage, String textValue) {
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
            requestLink = requestLink + "/v4/settings/signatures/appearance/mobile";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject base = new JsonObject();
            base.addProperty("default_method", method);
            // Optional keys are skipped for null or empty input. For example, ("m", "IMG", "")
            // sends {"default_method":"m","upload_image":"IMG"}, because the empty text value is
            // dropped.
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
