// The start of the stand-in host (stubs/, not the real game): it plays the host's part and no more. It
// loads the mod as NeoForge does, starts a server over the example data pack, joins one op player with a
// client, runs the commands given on the command line as that player (/vle gui when none; a word starting
// with / starts the next command), then prints the chat and what the open screen draws.
package host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;
import net.neoforged.fml.ModLoader;

public final class Example {
    public static void main(String[] args) throws Exception {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer(List.of(Path.of(System.getProperty("example.pack"))));
        server.start();
        Minecraft client = Minecraft.getInstance();
        client.join(server.addPlayer("Dev", PermissionLevel.GAMEMASTERS));

        List<String> commands = new ArrayList<>();
        for (String word : args.length == 0 ? new String[] {"/vle", "gui"} : args) {
            if (word.startsWith("/") || commands.isEmpty()) commands.add(word);
            else commands.set(commands.size() - 1, commands.get(commands.size() - 1) + " " + word);
        }
        for (String command : commands) {
            System.out.println("> " + command);
            client.player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
        }

        System.out.println("Chat:");
        client.chat.forEach(line -> System.out.println("  " + line));
        if (client.screen == null) {
            System.out.println("No screen is open.");
        } else {
            System.out.println("Screen " + client.screen.getClass().getSimpleName() + ": " + client.screen.getTitle().getString());
            GuiGraphics graphics = new GuiGraphics();
            client.screen.render(graphics, -1, -1, 0);
            graphics.lines.forEach(line -> System.out.println("  " + line));
        }
        server.stop();
    }
}
