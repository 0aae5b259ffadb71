// Stand-in for Minecraft's MouseButtonEvent (stubs/, not the real game): where the pointer is.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y) {
}
