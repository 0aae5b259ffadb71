// Stand-in for NeoForge's LootTableLoadEvent (stubs/, not NeoForge): posted for each loot table loaded.
package net.neoforged.neoforge.event;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

public class LootTableLoadEvent extends Event {
    private final HolderLookup.Provider registries;
    private final Identifier name;
    /**
     * No setTable here, unlike NeoForge, where a handler can replace the table.
     */
    private final LootTable table;

    public LootTableLoadEvent(HolderLookup.Provider registries, Identifier name, LootTable table) {
        this.registries = registries;
        this.name = name;
        this.table = table;
    }

    public HolderLookup.Provider getRegistries() {
        return registries;
    }

    public Identifier getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }
}
