// Stand-in for Minecraft's Sheep.
package net.minecraft.world.entity.animal.sheep;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Minecraft also requires the sheep to be alive.
        if (stack.getItem() == Items.SHEARS && !sheared && !isBaby() && level() instanceof ServerLevel serverLevel) {
            shear(serverLevel, SoundSource.PLAYERS, stack);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * This drops one wool, plays no sound and leaves the shears unworn; Minecraft drops one to
     * three wool, plays the sound and damages the shears.
     */
    public void shear(ServerLevel level, SoundSource soundSource, ItemStack tool) {
        setSheared(true);
        String wool = color.name().toLowerCase(Locale.ROOT) + "_wool";
        spawnAtLocation(level, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(wool))));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Color", color.name());
        output.putInt("Sheared", sheared ? 1 : 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        color = DyeColor.valueOf(input.getStringOr("Color", "WHITE"));
        sheared = input.getIntOr("Sheared", 0) == 1;
    }
}
