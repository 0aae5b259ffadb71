// Stand-in for Minecraft's LootTable (stubs/, not the real game): its pools, kept in a mutable list as
// NeoForge has it.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public List<LootPool> getPools() {
        return pools;
    }
}
