// Stand-in for fabric-permissions-api: answers the default unless the host set the node for that player,
// as a permission provider mod would.
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class Permissions {
    /** Host: the nodes set per player name, true or false. */
    public static final Map<String, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();

    public static boolean check(Object subject, String permission, boolean defaultValue) {
        class_3222 player = subject instanceof class_2168 source ? source.method_44023() : (class_3222) subject;
        if (player == null) return defaultValue;
        return NODES.getOrDefault(player.method_5477().getString(), Map.of()).getOrDefault(permission, defaultValue);
    }
}
