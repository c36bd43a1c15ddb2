// Stand-in for the app's backend: the action table of the backend replacement.
package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * action name → handler; dispatches a checked request to its handler.
 */
public class ActionRegistry {
    private final Map<String, Action> actions = new HashMap<>();
    private final Store store;

    public ActionRegistry(Store store) {
        this.store = store;
    }

    /**
     * @param action the action name exactly as the app sends it
     */
    public void add(String action, Action handler) {
        if (actions.put(action, handler) != null) {
            throw new IllegalStateException("action registered twice: " + action);
        }
    }

    public Reply dispatch(ApiRequest req) throws Exception {
        String name = req.action();
        Action action = actions.get(name);
        if (action == null) {
            throw new ApiException(404, "未知的接口: " + name);
        }
        // one request at a time changes the store
        synchronized (store) {
            return action.handle(req, store);
        }
    }
}
