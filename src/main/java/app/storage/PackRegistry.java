package app.storage;

import app.model.PackInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The language packs the pack server offers, keyed by the lower-cased language name without
 * spaces. Each carries the client secret and the server key its download tokens are checked with.
 * The first entry is the default pack.
 */
public class PackRegistry {
    public static final Map<String, PackInfo> packs = new LinkedHashMap<>();

    static {
        packs.put("russian", new PackInfo("ru-pack-client-secret", "ru-pack-server-key"));
    }
}
