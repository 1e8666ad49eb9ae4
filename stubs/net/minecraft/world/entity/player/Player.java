// Stand-in for the game: a player whose position, yaw and crouch the host sets.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    public double x, y, z;
    public float yaw;
    public boolean crouching, removed;

    protected Player(Level level, double x, double y, double z, float yaw) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public boolean m_213877_() { return removed; }
    public Level m_9236_() { return level; }
    public boolean m_6047_() { return crouching; }
    public UUID m_20148_() { return uuid; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_20206_() { return crouching ? 1.5f : 1.8f; }
    public float m_146908_() { return yaw; }

    public float m_20270_(Player other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
