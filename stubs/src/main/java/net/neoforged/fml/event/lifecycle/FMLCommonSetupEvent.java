// Stand-in for FML's FMLCommonSetupEvent (stubs/, not NeoForge): posted on the mod bus after construction.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
