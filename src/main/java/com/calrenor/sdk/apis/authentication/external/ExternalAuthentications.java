/*
 * Holds string fragments for building OAuth 2.0 and OIDC authorization URLs and callback paths,
 * grouped by flow into three nested constant holders that cannot be instantiated. Most CSC and
 * Microsoft fragments start with "&", so a caller appends them after a base that already ends in a
 * first parameter such as "client_id=".
 */
package com.calrenor.sdk.apis.authentication.external;

public class ExternalAuthentications {
    public static class OAUTH2Generic {
        public static final String COMMON_PART_REDIRECT = "OAuth2/CallBack";
        public static final String COMMON_PART_REDIRECT_OIDC = "OIDC/CallBack";
        /**
         * Not final, so this is shared mutable state: whatever value the program assigns here is
         * seen by every reader of the class.
         */
        public static String REDIRECT_URI = "";
        public static final String RESPONSE_TYPE = "&response_type=code";
        public static final String PROMPT = "&prompt=login";

        private OAUTH2Generic() {
        }
    }

    public static class CSC {
        public static final String COMMON_PART_REDIRECT_URI = "CSC/OAuth/CallBack";
        /**
         * Ends with "client_id=", so the client id goes right after it and the "&"-prefixed
         * fragments below follow, e.g. OAUTH_SUB_URL + id + SCOPE + scope.
         */
        public static final String OAUTH_SUB_URL = "oauth2/authorize?client_id=";
        public static final String CSC_DESCRIPTION = "&_description=";
        public static final String CREDENTIAL_ID = "&credentialID=";
        public static final String NUMBER_OF_SIGNATURES = "&numSignatures=";
        public static final String HASH = "&hash=";
        public static final String SCOPE = "&scope=";
        public static final String REDIRECT_URI = "&redirect_uri=";
        public static final String RESPONSE_TYPE = "&response_type=code";
        /**
         * Only the parameter name; the caller appends a fresh random value for each request and
         * checks it on the callback, as CscOAuthLoader does.
         */
        public static final String STATE = "&state=";
        public static final String LANGUAGE = "&lang=";


        private CSC() {
        }
    }

    public static class Microsoft {
        public static final String OAUTH_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?client_id=";
        /**
         * A fixed URN instead of a callback address, paired with response_type=token so the token
         * comes back in the authorization response itself.
         */
        public static final String REDIRECT_URI = "&redirect_uri=urn:ietf:wg:oauth:2.0:oob";
        public static final String PROMPT = "&prompt=login";
        public static final String RESPONSE_TYPE = "&response_type=token";
        public static final String SCOPE = "&scope=openid";

        private Microsoft() {
        }
    }
}
