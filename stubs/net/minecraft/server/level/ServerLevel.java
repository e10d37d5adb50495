// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.listeners.forEach(listener -> listener.onLoad(entity, this));
        // This always returns true; Minecraft returns false when the entity is not added, such as
        // on a duplicate UUID.
        return true;
    }

    public void tick() {
        for (Entity entity : List.copyOf(getAllEntities())) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }

    public Entity getEntity(int id) {
        return getAllEntities().stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }
}
