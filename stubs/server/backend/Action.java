// Stand-in for the app's backend: the handler of one action of the backend replacement.
package backend;

/**
 * Answers one action ("System.getConfig", ...). Runs while holding the store's lock, so it may read
 * and change the store freely.
 */
public interface Action {
    Reply handle(ApiRequest req, Store store) throws Exception;
}
