// Stand-in for Minecraft's EntityType, with the animals' food and loot.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Food and loot are fields here; Minecraft takes them from item tags and loot tables, not from the
 * type.
 */
public record EntityType<T extends Entity>(BiFunction<EntityType<T>, Level, T> factory, float width, float height, Item food, Item loot) {
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(ItemEntity::new, 0.25F, 0.25F, null, null));
    public static final EntityType<Animal> COW = register("cow", new EntityType<>(Animal::new, 0.9F, 1.4F, Items.WHEAT, Items.BEEF));
    public static final EntityType<Animal> PIG = register("pig", new EntityType<>(Animal::new, 0.9F, 0.9F, Items.CARROT, Items.PORKCHOP));
    public static final EntityType<Animal> CHICKEN = register("chicken", new EntityType<>(Animal::new, 0.4F, 0.7F, Items.WHEAT_SEEDS, Items.CHICKEN));
    public static final EntityType<Sheep> SHEEP = register("sheep", new EntityType<>(Sheep::new, 0.9F, 1.3F, Items.WHEAT, Items.MUTTON));
    /** Not registered: players are not summoned or saved with the level. */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F, null, null);

    private static <T extends Entity> EntityType<T> register(String path, EntityType<T> type) {
        return BuiltInRegistries.ENTITY_TYPE.register(path, type);
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    /**
     * The name is made from the id; Minecraft uses a translatable key.
     */
    public Component getDescription() {
        return Item.title(BuiltInRegistries.ENTITY_TYPE.getKey(this).path());
    }
}
