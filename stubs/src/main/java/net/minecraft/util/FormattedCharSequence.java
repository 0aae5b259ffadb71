// Stand-in for Minecraft's FormattedCharSequence (stubs/, not the real game): text laid out for drawing.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
