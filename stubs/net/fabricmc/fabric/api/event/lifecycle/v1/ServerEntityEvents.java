// Stand-in for Fabric API's ServerEntityEvents; the level fires ENTITY_LOAD.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event ENTITY_LOAD = new Event();

    public interface Load {
        void onLoad(Entity entity, ServerLevel world);
    }

    public static final class Event {
        /**
         * A bare public list with no invoker(), unlike Fabric API's Event.
         */
        public final List<Load> listeners = new ArrayList<>();

        public void register(Load listener) {
            listeners.add(listener);
        }
    }
}
