// Stand-in for Minecraft's ItemEntity.
package net.minecraft.world.entity.item;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public void setPickUpDelay(int delay) {
        pickupDelay = delay;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        // The item never moves or falls here; Minecraft applies gravity and motion in its tick.
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        if (tickCount % 40 == 0 && isMergable()) {
            mergeWithNeighbours();
        }
        if (age != -32768) {
            age++;
        }
        if (age >= 6000) {
            discard();
        }
    }

    private boolean isMergable() {
        ItemStack stack = getItem();
        return isAlive() && pickupDelay != 32767 && age != -32768 && age < 6000 && stack.getCount() < stack.getMaxStackSize();
    }

    private void mergeWithNeighbours() {
        for (ItemEntity other : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(0.5, 0.0, 0.5),
                other -> other != this && other.isMergable())) {
            if (!isMergable() || !ItemStack.isSameItemSameComponents(item, other.item) || !Objects.equals(target, other.target)) {
                continue;
            }
            int moved = Math.min(item.getMaxStackSize() - item.getCount(), other.item.getCount());
            setItem(item.copyWithCount(item.getCount() + moved));
            other.setItem(other.item.copyWithCount(other.item.getCount() - moved));
            if (other.getItem().isEmpty()) {
                other.discard();
            }
        }
    }

    @Override
    public void playerTouch(Player player) {
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (pickupDelay == 0 && (target == null || target.equals(player.getUUID())) && player.getInventory().add(stack)) {
            player.take(this, count);
            if (stack.isEmpty()) {
                discard();
                stack.setCount(count);
            }
            player.awardStat(Stats.ITEM_PICKED_UP.get(stack.getItem()), count - stack.getCount());
            player.onItemPickup(this);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only the item id, count, age and delay are saved; the target is left out, which
        // Minecraft saves as Owner.
        output.putString("Item", item.getItem().toString());
        output.putInt("Count", item.getCount());
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setItem(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(input.getStringOr("Item", "air"))),
                input.getIntOr("Count", 0)));
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
    }
}
