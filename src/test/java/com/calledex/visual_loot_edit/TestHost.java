package com.calledex.visual_loot_edit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;
import net.neoforged.fml.ModLoader;

/**
 * Runs the mod as the start does: loaded once per test JVM by the stand-in host into a fresh game
 * folder, with servers over the example data pack and one client.
 */
public final class TestHost {
    public static final Path GAME_DIR;
    public static final Path EDITS;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("vle-game");
            EDITS = GAME_DIR.resolve("config/visual_loot_edit");
            System.setProperty("game.dir", GAME_DIR.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean loaded;
    public static MinecraftServer server;

    /** Writes config/visual_loot_edit-common.toml before the mod loads, when given. */
    public static void load(String commonToml) throws Exception {
        if (commonToml != null) {
            Files.createDirectories(GAME_DIR.resolve("config"));
            Files.writeString(GAME_DIR.resolve("config/visual_loot_edit-common.toml"), commonToml);
        }
        if (!loaded) ModLoader.loadMods();
        loaded = true;
    }

    /** Removes the mod's edits, starts a server and joins a client as a player of that level. */
    public static Minecraft start(PermissionLevel level) throws Exception {
        load(null);
        if (server != null) server.stop();
        delete(EDITS);
        server = new MinecraftServer(List.of(Path.of(System.getProperty("example.pack"))));
        server.start();
        Minecraft client = Minecraft.getInstance();
        client.join(server.addPlayer("Dev", level));
        return client;
    }

    public static void command(String command) {
        Minecraft.getInstance().player.connection.sendCommand(command);
    }

    /** What the open screen draws, one line each. */
    public static List<String> screen() {
        GuiGraphics graphics = new GuiGraphics();
        Minecraft.getInstance().screen.render(graphics, -1, -1, 0);
        return graphics.lines;
    }

    /** Clicks the centre of the open screen's first widget whose label or text is this. */
    public static void click(String label) {
        AbstractWidget widget = Minecraft.getInstance().screen.children().stream()
                .map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + label + " in " + screen()));
        click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    public static void click(double x, double y) {
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(x, y), false);
    }

    public static void write(String relative, String text) throws IOException {
        Path file = EDITS.resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
