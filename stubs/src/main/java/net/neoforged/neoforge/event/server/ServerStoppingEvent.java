// Stand-in for NeoForge's ServerStoppingEvent (stubs/, not NeoForge).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
