// Stand-in for Mojang's Brigadier (stubs/, not Mojang's library): the source a command runs for.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
