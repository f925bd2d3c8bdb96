/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's home screens.
 */
package backend;

public class HomeApi {

    public static void register(StubServer server) {
    }
}
