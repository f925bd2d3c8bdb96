/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's recommend screens.
 */
package backend;

public class RecommendApi {

    public static void register(StubServer server) {
    }
}
