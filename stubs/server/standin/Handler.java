// Stand-in server (plays the app's REST server on 127.0.0.1): one route's handler.
package standin;

public interface Handler {
    Reply handle(Call c) throws Exception;
}
