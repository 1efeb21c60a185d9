// Stand-in server (plays the app's REST server on 127.0.0.1): who may call a route.
package standin;

/** NONE: anyone; CLIENT: any valid bearer token (client or user); USER: a valid user token. */
public enum Access { NONE, CLIENT, USER }
