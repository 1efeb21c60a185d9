/*
 * Verifies a package password for one workflow step. send posts {"password": ...} to the password
 * authentication path of that step and returns the generic reply. Unlike DocumentOpeningOtp, it
 * adds no x-password or x-otp headers. An exception makes send return null.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class PasswordVerificationRequest extends Request {

    /**
     * Only this field can change after construction. setOrder must be called before send to target
     * another step, because send builds the URL from the current value.
     */
    private String order;
    private final String password;

    public PasswordVerificationRequest(String packageID, String order, String password) {
        super(packageID);

        this.order = order;
        this.password = password;
    }

    public String getOrder() {
        return order;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For example, packageID "p1" and order "2" give
            // .../v4/packages/p1/workflow/2/authentication/password.
            String url = AppSettings2.getString("url", "")
                    + "/v4/packages" + "/" + packageID + "/workflow/" + order + "/authentication" + "/password";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            json.addProperty("password", password);

            response = parseResponse(HttpRequester.getInstance().post(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
