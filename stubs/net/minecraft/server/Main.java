// Stand-in server start: does the host's part. Arguments: TICKS x,y,z,yaw,crouch ...
package net.minecraft.server;

import com.solnetor.solnetor.SolneTor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class Main {
    public static void main(String[] args) {
        new SolneTor();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel();
        String[] crouches = new String[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(",");
            server.m_6846_().m_11314_().add(new ServerPlayer(level,
                    Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Float.parseFloat(a[3])));
            crouches[i - 1] = a[4];
        }
        for (int tick = 1; tick <= Integer.parseInt(args[0]); tick++) {
            for (int i = 0; i < crouches.length; i++) {
                String c = crouches[i];
                // Crouch here comes from the argument string, one character per tick with the last
                // one held, not from the player's own input as in the game.
                server.m_6846_().m_11314_().get(i).crouching = c.charAt(Math.min(tick, c.length()) - 1) == '1';
            }
            int sent = level.sent.size();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            if (level.sent.size() > sent) System.out.println("^ tick " + tick);
        }
    }
}
