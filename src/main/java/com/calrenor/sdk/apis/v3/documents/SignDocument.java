/*
 * Signs one signature field of a document by POSTing a JSON body to the document's sign endpoint
 * and decoding the reply as a VerificationResponse. Callers build it with the field and the
 * signature image, then use the setters to supply optional signing details, credentials and an OTP
 * before calling send, which reads all fields at that moment. A socket timeout or any other
 * IOException becomes a VerificationResponse with status 504; any other exception is printed in
 * debug and send returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.style.AuthCredentials;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request to digitally sign the document
 */
public class SignDocument extends Request {
    private final String documentID;
    private final String fieldName;
    private final String signatureImage;
    /**
     * Must be set through setAuthentication before send: it is used without a null check, so
     * leaving it null makes send return null through the general catch.
     */
    private AuthCredentials authentication;
    private String appearanceDesign;
    private String reason;
    private String location;
    private String contactInfo;
    private String serverName;
    private String signingCapacity;
    private String witnessSigningCapacity;
    private String password;
    private String otp;

    /**
     * Initializes class for signing the document.
     *
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     * @param fieldName Name of the Signature field.
     * @param signatureImage Base64 representation of a signature Image.
     */
    public SignDocument(String packageID, String documentID, String fieldName, String signatureImage) {
        super(packageID);
        this.documentID = documentID;
        this.fieldName = fieldName;
        this.signatureImage = signatureImage;
    }

    public String getOtp() {
        return otp;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, VerificationResponse.class);
    }

    @Override
    public Response send() {
        VerificationResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/sign";

            //Set JSON
            JSONObject object = new JSONObject();
            object.put("field_name", fieldName);
            object.put("hand_signature_image", signatureImage);
            // org.json removes a key whose value is null, so an unset reason, location or contact
            // info is left out of the body.
            object.put("signing_reason", reason);
            object.put("signing_location", location);
            object.put("contact_information", contactInfo);
            // The user name comes from app settings, not from this request, and skip_verification
            // is always sent as true.
            object.put("user_name", AppSettings2.getString("user_name", ""));
            object.put("user_password", password);
            object.put("skip_verification", true);

            if (appearanceDesign != null) {
                object.put("appearance_design", appearanceDesign);
            }
            if (signingCapacity != null) {
                object.put("signing_capacity", signingCapacity);
            }
            // Written under the same signing_capacity key, so when both capacities are set the
            // witness value replaces the signer's.
            if (witnessSigningCapacity != null) {
                object.put("signing_capacity", witnessSigningCapacity);
            }
            if (serverName != null) {
                object.put("signing_server", serverName);
            }

            // For the password mechanism the request's password is copied into the caller's
            // AuthCredentials object, which is then serialized below.
            if (authentication.getMechanism() != null && authentication.getMechanism().equalsIgnoreCase("AUTHENTICATION_PASSWORD")) {
                authentication.setPassword(password);
            }

            JSONObject authObject = new JSONObject();
            authObject.put("mechanism", authentication.getMechanism());
            authObject.put("token", authentication.getToken());
            authObject.put("user_identifier", authentication.getUserIdentifier());
            authObject.put("password", authentication.getPassword());
            authObject.put("profile_name", authentication.getProfileName());
            object.put("authentication", authObject);

            // Build headers
            HashMap<String, String> header = assembleHeaders();
            header.put("x-base64", "false");
            // x-otp is sent only when setOtp supplied a value; x-base64 is always "false".
            if (otp != null) {
                header.put("x-otp", otp);
            }
            HttpRequester.getInstance().setHeaders(header);
            response = (VerificationResponse) parseResponse(HttpRequester.getInstance().post(url, object.toString()));
        } catch (SocketTimeoutException exception) {
            //Response with SocketTimeoutException
            response = new VerificationResponse();
            // SocketTimeoutException has to be caught before its superclass IOException; both
            // produce a 504 response with no body parsed.
            response.setStatusCode(504);
        }
        catch (IOException e) {
            //Response with IOException
            response = new VerificationResponse();
            response.setStatusCode(504);
        }
        catch (Exception exception) {
            printExceptionInDebug(exception);
        }

        return response;
    }

    public void setAppearanceDesign(String appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
    }

    public void setAuthentication(AuthCredentials authentication) {
        this.authentication = authentication;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSigningCapacity(String signingCapacity) {
        this.signingCapacity = signingCapacity;
    }

    public void setWitnessSigningCapacity(String witnessSigningCapacity) {
        this.witnessSigningCapacity = witnessSigningCapacity;
    }
}
