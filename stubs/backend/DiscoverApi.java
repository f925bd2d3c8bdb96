/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's discover screens.
 */
package backend;

public class DiscoverApi {

    public static void register(StubServer server) {
    }
}
