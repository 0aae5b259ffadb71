// Stand-in for Minecraft's Language (stubs/, not the real game): en_us.json of each namespace, found on the
// classpath under assets/<namespace>/lang/.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** A key with no translation shows as the key, as in the game. */
    public synchronized String getOrDefault(String key) {
        // item.minecraft.diamond lives in the minecraft namespace, visual_loot_edit.x in visual_loot_edit;
        // commands.reload.success in minecraft too.
        for (String namespace : ("minecraft." + key).split("\\.")) {
            if (loaded.add(namespace)) load(namespace);
        }
        return translations.getOrDefault(key, key);
    }

    private void load(String namespace) {
        try {
            String file = "assets/" + namespace + "/lang/en_us.json";
            for (URL url : Collections.list(Language.class.getClassLoader().getResources(file))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad language file of " + namespace, e);
        }
    }
}
