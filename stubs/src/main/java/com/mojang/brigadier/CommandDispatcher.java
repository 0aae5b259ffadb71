// Stand-in for Mojang's Brigadier (stubs/, not Mojang's library): literal commands split on spaces.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.getChildren().removeIf(node -> node.getLiteral().equals(command.getLiteral()));
        root.then(command);
    }

    /** Unknown command when no node matches, its requirement fails, or the last node runs nothing. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            List<LiteralArgumentBuilder<S>> children = node.getChildren();
            node = children.stream().filter(c -> c.getLiteral().equals(word) && c.canUse(source)).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Unknown command: " + input));
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown command: " + input);
        return node.getCommand().run(new CommandContext<>(source));
    }
}
