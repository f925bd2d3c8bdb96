/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's wallet screens.
 */
package backend;

public class WalletApi {

    public static void register(StubServer server) {
    }
}
