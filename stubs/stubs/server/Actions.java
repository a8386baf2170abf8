// Stand-in for the app's backend: the stand-in server's table of actions. Each module (a class of its own, named
// in MODULES) registers its actions by name (the "action" parameter, or "a.m" for the a=..&m=.. URLs) or by
// URL path, from a public static void register().
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Actions {
    /** One action: its answer computed from the request and the store (the caller holds the store's lock). */
    public interface Action {
        Object run(Req req, Store store) throws Exception;
    }

    /** Modules loaded at the first start; later ones add a line here. */
    static final String[] MODULES = {
            "stubs.server.StartActions",
            "stubs.server.AccountActions",
            "stubs.server.ProtoActions",
            "stubs.server.MessageActions",
            "stubs.server.WalletActions",
            "stubs.server.PageActions",
            "stubs.server.UploadActions", "stubs.server.MakeActions",
            "stubs.server.RoomActions", "stubs.server.LiveActions",
            "stubs.server.VideoActions", "stubs.server.PeopleActions",
    };

    private static final Map<String, Action> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<String, Action> BY_PATH = new ConcurrentHashMap<>();
    private static boolean installed;

    private Actions() {
    }

    /** Registers an action by its name. */
    public static void action(String name, Action action) {
        BY_NAME.put(name, action);
    }

    /** Actions that an app polls all the time (the IM inbox): the log leaves out their answers but failures. */
    static final java.util.Set<String> POLLED = ConcurrentHashMap.newKeySet();

    /** Registers an action by its name, as one that is polled. */
    public static void polled(String name, Action action) {
        action(name, action);
        POLLED.add(name);
    }

    /** Registers an action by URL path, on any host; a path ending in "/" takes every path under it. */
    public static void path(String path, Action action) {
        BY_PATH.put(path, action);
    }

    static synchronized void install() {
        if (installed) {
            return;
        }
        for (String module : MODULES) {
            try {
                Class.forName(module).getMethod("register").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in server module " + module, e);
            }
        }
        installed = true;
    }

    /** The action the request names: by "action", then by "a" and "m", then by path; null if none. */
    static Action find(Req req) {
        if (req.has("action")) {
            return BY_NAME.get(req.str("action"));
        }
        if (req.has("a") && req.has("m")) {
            Action a = BY_NAME.get(req.str("a") + "." + req.str("m"));
            if (a != null) {
                return a;
            }
        }
        Action exact = BY_PATH.get(req.path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String p : BY_PATH.keySet()) {
            if (p.endsWith("/") && req.path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : BY_PATH.get(best);
    }

    /** Name of what a request asks for, for the log. */
    static String describe(Req req) {
        if (req.has("action")) {
            return req.str("action");
        }
        return req.has("a") && req.has("m") ? req.str("a") + "." + req.str("m") : req.path;
    }
}
