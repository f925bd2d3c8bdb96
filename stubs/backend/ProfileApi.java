/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's profile screens.
 */
package backend;

public class ProfileApi {

    public static void register(StubServer server) {
    }
}
