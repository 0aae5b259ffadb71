// Stand-in for Minecraft's ResourceManager (stubs/, not the real game): the data/ folders of the server's
// data packs; a later pack's file wins.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) {
        this.packs = packs;
    }

    /** Keys are namespace:folder/path.json, as in the game. */
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            // Only folder packs are read here; the game also reads zipped packs.
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    Path relative = data.relativize(file);
                    String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                    Identifier id = Identifier.tryParse(relative.getName(0) + ":" + path);
                    if (id != null && path.startsWith(folder + "/") && filter.test(id)) found.put(id, new Resource(file));
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    public Optional<Resource> getResource(Identifier id) {
        Resource found = null;
        for (Path pack : packs) {
            Path file = pack.resolve("data").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) found = new Resource(file);
        }
        return Optional.ofNullable(found);
    }
}
