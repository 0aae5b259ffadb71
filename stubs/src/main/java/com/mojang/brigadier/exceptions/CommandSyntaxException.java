// Stand-in for Mojang's Brigadier (stubs/, not Mojang's library).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
