// Stand-in server (plays the app's REST server on 127.0.0.1): authentication, tokens, identity provider.
package standin;

final class AuthApi {
    static void register(StandInServer s) {
    }
}
