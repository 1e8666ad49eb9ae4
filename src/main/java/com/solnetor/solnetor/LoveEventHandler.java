/*
 * Runs at the end of each server tick and checks every unordered pair of listed players that share
 * one ServerLevel. When a pair stands within 1.2 of each other, faces each other horizontally
 * within 55 degrees, and is either crouching together or inside a grace window earned by repeated
 * crouch starts, heart particles appear above both players and the kiss sound plays at their
 * midpoint at fixed intervals. Timers, counters and grace are kept per pair under a UUID key that
 * ignores player order. The previous tick's crouch flag is kept per player, and any state for
 * pairs or players not seen this tick is pruned.
 */
package com.solnetor.solnetor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LoveEventHandler {

    private static final double MAX_DISTANCE              = 1.2;
    private static final double FACING_ANGLE_THRESHOLD    = 55.0; // grados
    private static final int    PARTICLE_INTERVAL         = 10;   // ticks ~0.5s
    private static final int    SOUND_INTERVAL            = 60;   // ticks ~3s
    private static final int    REPEATED_CROUCH_GRACE     = 40;   // ticks de gracia tras 2+ crouches seguidos
    private static final int    REPEATED_CROUCH_THRESHOLD = 2;

    // Estado por par de jugadores
    private final Map<String, Integer> particleTimer = new HashMap<>();
    private final Map<String, Integer> soundTimer    = new HashMap<>();
    // UUID -> si estaba agachado en el tick anterior
    private final Map<UUID, Boolean>   prevCrouch    = new HashMap<>();
    // "uuidA:uuidB" -> contador de crouches seguidos
    private final Map<String, Integer> crouchCount   = new HashMap<>();
    // "uuidA:uuidB" -> ticks restantes de gracia
    private final Map<String, Integer> graceTicks    = new HashMap<>();

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so every timer and counter moves exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        try {
            List<ServerPlayer> players = event.getServer().m_6846_().m_11314_();
            // Collects the keys of pairs that pass the level checks this tick, and the cleanup
            // below drops state for every other pair, so a pair that ends up in different levels
            // loses its counters at once.
            Set<String> processedPairs = new HashSet<>();

            for (int i = 0; i < players.size(); i++) {
                for (int j = i + 1; j < players.size(); j++) {
                    // A failure on one pair is logged and skipped without stopping the other pairs
                    // or the cleanup.
                    try {
                        ServerPlayer pA = players.get(i);
                        ServerPlayer pB = players.get(j);
                        if (pA == null || pB == null) continue;
                        if (pA.m_213877_() || pB.m_213877_()) continue;
                        if (pA.m_9236_() == null || pB.m_9236_() == null) continue;
                        if (!(pA.m_9236_() instanceof ServerLevel level)) continue;
                        if (!pA.m_9236_().equals(pB.m_9236_())) continue;

                        String key = getPairKey(pA, pB);
                        processedPairs.add(key);

                        boolean close  = pA.m_20270_(pB) <= MAX_DISTANCE;
                        boolean facing = areFacingEachOther(pA, pB);
                        boolean bothConds = close && facing;

                        // --- Detectar cuándo cada jugador empieza a agacharse ---
                        boolean aJustCrouched = justStartedCrouching(pA);
                        boolean bJustCrouched = justStartedCrouching(pB);
                        // The first crouch start while close and facing sets the count to 1, and
                        // the second sets grace to 40. Every later start resets grace to 40 again.
                        if (bothConds && (aJustCrouched || bJustCrouched)) {
                            int count = crouchCount.getOrDefault(key, 0) + 1;
                            crouchCount.put(key, count);
                            if (count >= REPEATED_CROUCH_THRESHOLD) {
                                graceTicks.put(key, REPEATED_CROUCH_GRACE);
                            }
                        }

                        // Resetear si se separan bien
                        if (!bothConds) {
                            // Leaving the conditions clears the count, but grace only counts down
                            // by one per tick. A pair that separates with grace at 40 and returns
                            // 10 ticks later still has 30 ticks of grace.
                            crouchCount.remove(key);
                            int grace = graceTicks.getOrDefault(key, 0);
                            if (grace > 0) graceTicks.put(key, grace - 1);
                            else           graceTicks.remove(key);
                        }

                        boolean bothCrouching = pA.m_6047_() && pB.m_6047_();
                        int grace = graceTicks.getOrDefault(key, 0);

                        boolean activeByBoth     = bothCrouching && bothConds;
                        boolean activeByRepeated = grace > 0 && bothConds;

                        if (activeByBoth || activeByRepeated) {
                            // Grace also drops by one on each active tick, so activation by
                            // repeated crouching lasts at most 40 ticks after the last start. On
                            // the tick of a start it goes from 40 to 39 right away.
                            if (grace > 0) graceTicks.put(key, grace - 1);

                            // Counts up from 0, so the first burst comes on the 10th active tick
                            // in a row and then every 10 ticks.
                            int pt = particleTimer.getOrDefault(key, 0) + 1;
                            if (pt >= PARTICLE_INTERVAL) {
                                spawnHeartParticles(level, pA, pB);
                                particleTimer.put(key, 0);
                            } else {
                                particleTimer.put(key, pt);
                            }

                            // Counts down from 60 when no entry exists, so the first sound plays
                            // on the 60th active tick and then every 60 ticks.
                            int st = soundTimer.getOrDefault(key, SOUND_INTERVAL) - 1;
                            if (st <= 0) {
                                playKissSound(level, pA, pB);
                                soundTimer.put(key, SOUND_INTERVAL);
                            } else {
                                soundTimer.put(key, st);
                            }

                        } else {
                            // Going inactive clears both timers, so the next activation waits the
                            // full intervals again.
                            particleTimer.remove(key);
                            soundTimer.remove(key);
                        }

                    } catch (Exception pairEx) {
                        SolneTor.LOGGER.warn("[SolneTor] Error procesando par de jugadores: {}", pairEx.getMessage());
                    }
                }
            }

            // Guardar estado de crouch del tick actual para el próximo
            for (ServerPlayer p : players) {
                // Written only after the pair loop, so every pair this tick compares against last
                // tick's state. Updating inside the loop would hide a crouch start from the
                // player's later pairs.
                if (p != null && !p.m_213877_()) {
                    prevCrouch.put(p.m_20148_(), p.m_6047_());
                }
            }
            // Limpiar jugadores desconectados (guard contra null)
            Set<UUID> online = new HashSet<>();
            for (ServerPlayer p : players) {
                if (p != null) online.add(p.m_20148_());
            }
            prevCrouch.keySet().retainAll(online);
            particleTimer.keySet().retainAll(processedPairs);
            soundTimer.keySet().retainAll(processedPairs);
            crouchCount.keySet().retainAll(processedPairs);
            graceTicks.keySet().retainAll(processedPairs);

        } catch (Exception e) {
            SolneTor.LOGGER.error("[SolneTor] Error en onServerTick, el mod se saltea este tick: {}", e.getMessage());
        }
    }

    /** Devuelve true si el jugador acaba de empezar a agacharse este tick */
    private boolean justStartedCrouching(ServerPlayer p) {
        // A player with no stored entry counts as not crouching, so one already crouching when
        // first seen counts as just started.
        boolean was = prevCrouch.getOrDefault(p.m_20148_(), false);
        return !was && p.m_6047_();
    }

    private boolean areFacingEachOther(Player a, Player b) {
        double dx = b.m_20185_() - a.m_20185_();
        double dz = b.m_20189_() - a.m_20189_();
        // When the XZ positions almost match, there is no direction to normalize, so the pair is
        // not facing.
        if (Math.abs(dx) < 0.001 && Math.abs(dz) < 0.001) return false;

        Vec3 aToB   = new Vec3( dx, 0, dz).m_82541_();
        Vec3 bToA   = new Vec3(-dx, 0,-dz).m_82541_();
        Vec3 lookA  = getLookHorizontal(a);
        Vec3 lookB  = getLookHorizontal(b);
        double threshold = Math.cos(Math.toRadians(FACING_ANGLE_THRESHOLD));

        // Both unit-vector dot products must reach cos(55°) ≈ 0.574, meaning each look direction
        // is within 55 degrees of the direction to the other player.
        return lookA.m_82526_(aToB) >= threshold && lookB.m_82526_(bToA) >= threshold;
    }

    private Vec3 getLookHorizontal(Player player) {
        // Yaw in degrees becomes (-sin, 0, cos), so yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0,
        // 0).
        float yaw = player.m_146908_();
        return new Vec3(
            -Math.sin(Math.toRadians(yaw)),
             0,
             Math.cos(Math.toRadians(yaw))
        ).m_82541_();
    }

    private void spawnHeartParticles(ServerLevel level, ServerPlayer pA, ServerPlayer pB) {
        spawnHeartsAbove(level, pA);
        spawnHeartsAbove(level, pB);
    }

    private void spawnHeartsAbove(ServerLevel level, ServerPlayer player) {
        Random rand = new Random();
        // Base y plus m_20206_ plus 0.2.
        double headY = player.m_20186_() + player.m_20206_() + 0.2;

        for (int i = 0; i < 3; i++) {
            // X and Z offsets fall in [-0.25, 0.25) and the Y offset in [0, 0.4).
            double ox = (rand.nextDouble() - 0.5) * 0.5;
            double oy =  rand.nextDouble() * 0.4;
            double oz = (rand.nextDouble() - 0.5) * 0.5;

            // Each of the three calls spawns one particle with zero spread and speed 0.04.
            level.m_8767_(
                ParticleTypes.f_123750_,
                player.m_20185_() + ox,
                headY + oy,
                player.m_20189_() + oz,
                1,
                0, 0, 0,
                0.04
            );
        }
    }

    private void playKissSound(ServerLevel level, ServerPlayer pA, ServerPlayer pB) {
        double mx = (pA.m_20185_() + pB.m_20185_()) / 2.0;
        // Average of both players' y values, raised by 1.0.
        double my = (pA.m_20186_() + pB.m_20186_()) / 2.0 + 1.0;
        double mz = (pA.m_20189_() + pB.m_20189_()) / 2.0;

        level.m_6263_(null, mx, my, mz, LoveSounds.KISS.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private String getPairKey(Player a, Player b) {
        String ua = a.m_20148_().toString();
        String ub = b.m_20148_().toString();
        // Sorting the two UUID strings makes (A, B) and (B, A) give the same key.
        return ua.compareTo(ub) < 0 ? ua + ":" + ub : ub + ":" + ua;
    }
}
