// Stand-in for Minecraft's Block (stubs/, not the real game): a name, state properties and an item.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    private final String descriptionId;
    private final StateDefinition stateDefinition;

    public Block(String descriptionId, List<Property<?>> properties) {
        this.descriptionId = descriptionId;
        this.stateDefinition = new StateDefinition(properties);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    /** The item registered under the block's id, or air for a block with no item. */
    @Override
    public Item asItem() {
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this))
                .map(ref -> ref.value()).orElse(Items.AIR);
    }
}
