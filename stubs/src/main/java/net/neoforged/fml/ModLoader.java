// Stand-in for FML's mod loading (stubs/, not NeoForge): reads META-INF/neoforge.mods.toml, finds the class
// annotated @Mod with each modId beside it, constructs it with its mod bus and ModContainer, then posts
// FMLCommonSetupEvent and RegisterPayloadHandlersEvent on that bus.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    public static List<ModContainer> loadMods() throws Exception {
        List<ModContainer> containers = new ArrayList<>();
        List<URL> files = Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"));
        if (files.isEmpty()) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        for (URL url : files) {
            Config toml;
            try (InputStream in = url.openStream()) {
                toml = TomlFormat.instance().createParser().parse(in);
            }
            Path root = Path.of(url.toURI()).getParent().getParent();
            // Mods are constructed in file order, without NeoForge's sorting by declared
            // dependencies.
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                String className = findModClass(root, modId)
                        .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class in " + root));
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId, modBus);
                Constructor<?> constructor = Class.forName(className).getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = constructor.getParameterTypes()[i];
                    // Only IEventBus and ModContainer parameters can be filled; NeoForge's loader
                    // also accepts a Dist parameter.
                    args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : null;
                    if (args[i] == null) throw new IllegalStateException("Can't pass " + type + " to " + className);
                }
                constructor.newInstance(args);
                containers.add(container);
            }
        }
        // Only these two mod-bus events are posted; NeoForge also posts registration events and
        // other lifecycle events such as FMLClientSetupEvent and FMLLoadCompleteEvent.
        for (ModContainer container : containers) {
            container.getEventBus().post(new FMLCommonSetupEvent());
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        return containers;
    }

    private static Optional<String> findModClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals(MOD_ANNOTATION) && modId.equals(annotation.values.get(1))) {
                        return Optional.of(node.name.replace('/', '.'));
                    }
                }
            }
        }
        return Optional.empty();
    }
}
