/*
 * Part of the backend stand-in (see StubServer): the endpoints of the app's setting screens.
 */
package backend;

public class SettingApi {

    public static void register(StubServer server) {
    }
}
