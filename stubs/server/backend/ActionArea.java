// Stand-in for the app's backend: one area (System, Region, User, Mall ...) of the backend replacement.
package backend;

/**
 * One class per area of the app's API; it adds its actions to the registry. A new area is listed in
 * {@code BackendServer.areas()}.
 */
public interface ActionArea {
    void register(ActionRegistry registry);
}
