/*
 * Part of the backend stand-in (see StubServer): one endpoint; its answer is turned into JSON.
 */
package backend;

public interface Handler {
    Object handle(Req req);
}
