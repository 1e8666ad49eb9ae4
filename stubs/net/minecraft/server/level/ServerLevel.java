// Stand-in for the game: prints each particle and sound it sends, and keeps those lines.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public final List<String> sent = new ArrayList<>();

    /**
     * Ignores spread and speed and returns count; the game returns how many players were sent the
     * particles.
     */
    public int m_8767_(Object particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        for (int i = 0; i < count; i++) send(particle, x, y, z);
        return count;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        send(sound, x, y, z);
    }

    private void send(Object what, double x, double y, double z) {
        String line = String.format(Locale.ROOT, "%s %.3f %.3f %.3f", what, x, y, z);
        System.out.println(line);
        sent.add(line);
    }
}
