/*
 * Saves a security question and answer for the signed-in user with a JSON PUT to the profile
 * security path, sending the password alongside them. The reply is parsed into a plain Response.
 * The three values are fixed at construction; on any exception send logs it and returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class SecurityQuestion extends Request {
    private final String question;
    private final String answer;
    private final String password;


    public SecurityQuestion(String strQuestion, String strAnswer, String strPsswd) {
        this.question = strQuestion;
        this.answer = strAnswer;
        this.password = strPsswd;


    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);



    }

    @Override
    public Response send() {
        Response securityQuestionResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/security";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // The body has the shape {"question": ..., "answer": ..., "password": ...}, with each
            // value exactly as passed to the constructor.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("question", question);
            jsonObject.addProperty("answer", answer);
            jsonObject.addProperty("password", password);
            securityQuestionResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return securityQuestionResponse;

    }
}
