/*
 * Drives the mod as a host would. The static load builds SolneTor once and posts RegisterEvent,
 * then each test puts two crouching players on a fresh server and posts server tick events. Each
 * particle and sound lands as a line in the shared level's sent list, which ticks clears first, so
 * a call returns only its own batch.
 */
package com.solnetor.solnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.TickEvent.Phase;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Goes through the mod as the loader joins it: built once, registered, then ticked. */
class SolneTorTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own level.
     */
    private final ServerLevel level = new ServerLevel();
    private MinecraftServer server;

    @BeforeAll
    static void load() {
        // Runs once per class, because the stub bus appends every registration: a second SolneTor
        // would add a second listener, and every tick would reach both.
        new SolneTor();
        // Fills the deferred sound handle; until then, the stub RegistryObject.get throws.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());
    }

    /** A new server with A at the origin looking to +z and B at zB, both crouching. */
    private ServerPlayer[] pair(ServerLevel levelB, double zB, float yawB) {
        // A new server on each call drops the players of any earlier pair in the same test.
        server = new MinecraftServer();
        ServerPlayer a = new ServerPlayer(level, 0, 64, 0, 0), b = new ServerPlayer(levelB, 0, 64, zB, yawB);
        a.crouching = b.crouching = true;
        server.m_6846_().m_11314_().addAll(List.of(a, b));
        return new ServerPlayer[] {a, b};
    }

    private List<String> ticks(int n, Phase... phases) {
        level.sent.clear();
        for (int t = 0; t < n; t++) {
            for (Phase phase : phases) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase, server));
        }
        // Copied, so later calls, which clear sent, leave this result unchanged.
        return new ArrayList<>(level.sent);
    }

    private List<String> ticks(int n) { return ticks(n, Phase.START, Phase.END); }

    private static long heartsAbove(List<String> sent, Player p) {
        // Lines read id x y z. A heart counts for p when its x and z are within 0.25 of the
        // player's and its y is 1.7 to 2.1 above; for y 64 that is 65.7 to 66.1.
        return sent.stream().map(l -> l.split(" ")).filter(l -> l[0].equals("minecraft:heart")
                && Math.abs(Double.parseDouble(l[1]) - p.x) <= 0.25 && Math.abs(Double.parseDouble(l[3]) - p.z) <= 0.25
                && Double.parseDouble(l[2]) >= p.y + 1.7 && Double.parseDouble(l[2]) <= p.y + 2.1).count();
    }

    private String resource(String name) throws IOException {
        return new String(getClass().getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void loadingRegistersTheKissSoundAndShipsItsResources() throws IOException {
        assertEquals("solnetor:kiss", LoveSounds.KISS.get().toString());
        assertTrue(resource("META-INF/mods.toml").contains("modId=\"solnetor\""));
        assertTrue(resource("assets/solnetor/sounds.json").contains("{\"kiss\": {\"sounds\": [\"solnetor:kiss\"]}}"));
        assertNotNull(getClass().getResource("/assets/solnetor/sounds/kiss.ogg"));
    }

    @Test
    void crouchingFaceToFaceGivesHeartsEveryTenTicksAndAKissAtSixty() {
        ServerPlayer[] p = pair(level, 1, 180);
        for (int t = 1; t <= 60; t++) {
            List<String> sent = ticks(1);
            boolean hearts = t % 10 == 0;
            assertEquals(hearts ? 3 : 0, heartsAbove(sent, p[0]), "tick " + t);
            assertEquals(hearts ? 3 : 0, heartsAbove(sent, p[1]), "tick " + t);
            // On a heart tick, the six heart lines come first, so the rest must be empty except at
            // tick 60. There the kiss plays at z 0.5, midway between z 0 and 1, and at y 65, one
            // above the feet.
            assertEquals(t == 60 ? List.of("solnetor:kiss 0.000 65.000 0.500") : List.of(),
                    sent.subList(hearts ? 6 : 0, sent.size()), "tick " + t);
        }
    }

    @Test
    void aSecondFreshCrouchKeepsThePairActiveForTheGraceTicks() {
        ServerPlayer[] p = pair(level, 1, 180);
        ticks(1);
        p[0].crouching = p[1].crouching = false;
        ticks(1);
        p[0].crouching = p[1].crouching = true;
        ticks(1);
        p[0].crouching = p[1].crouching = false;
        // Ticks 4 to 42 hold the heart ticks 10, 20, 30 and 40, which gives 4 × 6 = 24 lines and
        // no kiss. Ticks 43 to 62 then give nothing, so the pair lapsed before tick 50.
        assertEquals(24, ticks(39).size());
        assertEquals(List.of(), ticks(20));
    }

    @Test
    void nothingUnlessBothCrouchCloseFacingInOneLevelAtTheTicksEnd() {
        pair(level, 1, 180)[1].crouching = false;
        assertEquals(List.of(), ticks(60), "B stands");
        pair(level, 1.3, 180);
        assertEquals(List.of(), ticks(60), "too far apart");
        pair(level, 1, 120);
        assertEquals(List.of(), ticks(60), "B looks 60 degrees away");
        pair(level, 0.0005, 180);
        assertEquals(List.of(), ticks(60), "on the same spot");
        pair(new ServerLevel(), 1, 180);
        assertEquals(List.of(), ticks(60), "in different levels");
        pair(level, 1, 180);
        // START alone for 60 ticks gives nothing, so the effect needs END posts.
        assertEquals(List.of(), ticks(60, Phase.START), "START phase only");
    }

    @Test
    void breakingThePairResetsTheTimers() {
        ServerPlayer[] p = pair(level, 1, 180);
        ticks(5);
        p[1].z = 2;
        ticks(1);
        p[1].z = 1;
        // Tick 6 puts B 2 away. After B returns, nine ticks are empty and the tenth gives one
        // heart burst of 6 lines, so counting restarted rather than going on from 5.
        assertEquals(List.of(), ticks(9));
        assertEquals(6, ticks(1).size());
    }

    @Test
    void aPairThatThrowsIsLoggedAndSkippedWhileOthersGoOn() {
        pair(level, 1, 180);
        // Index 0 puts the throwing player ahead of the pair in the list; its distance call throws
        // for any other player.
        server.m_6846_().m_11314_().add(0, new ServerPlayer(level, 5, 64, 5, 0) {
            @Override
            public float m_20270_(Player other) { throw new IllegalStateException("broken player"); }
        });
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.err for the check below; the finally block restores it even if the
        // assertion fails.
        System.setErr(new PrintStream(log));
        try {
            assertEquals(6, ticks(10).size());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("broken player"));
    }
}
