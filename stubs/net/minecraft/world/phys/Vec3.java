// Stand-in for the game: a 3D vector.
package net.minecraft.world.phys;

public class Vec3 {
    private final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_82541_() {
        double length = Math.sqrt(m_82526_(this));
        return length < 1.0E-4 ? new Vec3(0, 0, 0) : new Vec3(x / length, y / length, z / length);
    }

    public double m_82526_(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
}
