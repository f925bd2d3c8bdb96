/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's order screens.
 */
package backend;

public class OrderApi {

    public static void register(StubServer server) {
    }
}
