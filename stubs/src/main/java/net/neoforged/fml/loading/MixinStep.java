// Stand-in for the mixin loader of NeoForge (stubs/, not NeoForge or Mixin): a build step over the compiled
// classes. It reads the mixin configs that META-INF/neoforge.mods.toml names and merges each listed mixin
// into its @Mixin target: the mixin's interfaces and non-@Shadow methods go into the target class, and its
// references to itself (so its @Shadow fields) now name the target.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public final class MixinStep {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";

    /**
     * Classes are rewritten on disk as a build step, where Mixin transforms them as they load.
     */
    public static void main(String[] args) throws Exception {
        Path classes = Path.of(System.getProperty("mixin.classes"));
        Config toml = TomlFormat.instance().createParser().parse(
                Files.readString(classes.resolve("META-INF/neoforge.mods.toml")));
        List<Config> mixins = toml.getOrElse("mixins", List.of());
        for (Config mixinConfig : mixins) {
            JsonObject config = JsonParser.parseString(
                    Files.readString(classes.resolve(mixinConfig.<String>get("config")))).getAsJsonObject();
            String pkg = config.get("package").getAsString().replace('.', '/');
            // Client and server mixins are applied alike; Mixin applies each list only on its own
            // side.
            for (String side : new String[] {"mixins", "client", "server"}) {
                if (!config.has(side)) continue;
                for (JsonElement name : config.getAsJsonArray(side)) {
                    apply(classes, pkg + "/" + name.getAsString().replace('.', '/'));
                }
            }
        }
    }

    private static void apply(Path classes, String mixinName) throws Exception {
        ClassNode mixin = read(classes, mixinName);
        AnnotationNode annotation = find(mixin.invisibleAnnotations, MIXIN);
        if (annotation == null) annotation = find(mixin.visibleAnnotations, MIXIN);
        @SuppressWarnings("unchecked")
        List<Type> targets = (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
        for (Type target : targets) {
            ClassNode remapped = new ClassNode();
            new ClassReader(Files.readAllBytes(classes.resolve(mixinName + ".class")))
                    .accept(new ClassRemapper(remapped, new SimpleRemapper(mixinName, target.getInternalName())), 0);
            ClassNode node = read(classes, target.getInternalName());
            if (node.interfaces.containsAll(remapped.interfaces)) continue; // applied by an earlier build
            node.interfaces.addAll(remapped.interfaces);
            // The mixin's fields are not merged, and @Inject handlers become plain uncalled
            // methods; Mixin adds new fields and weaves injectors into target code.
            for (MethodNode method : remapped.methods) {
                boolean shadow = find(method.visibleAnnotations, SHADOW) != null || find(method.invisibleAnnotations, SHADOW) != null;
                if (!method.name.startsWith("<") && !shadow) node.methods.add(method);
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            Files.write(classes.resolve(target.getInternalName() + ".class"), writer.toByteArray());
        }
    }

    private static ClassNode read(Path classes, String internalName) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(classes.resolve(internalName + ".class"))).accept(node, 0);
        return node;
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null
                : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }
}
