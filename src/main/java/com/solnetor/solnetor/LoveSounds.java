/*
 * Creates a deferred sound-event register for the "solnetor" namespace and one entry, "kiss",
 * whose supplier builds the event from the matching resource location. LoveEventHandler plays it
 * through KISS.get().
 */
package com.solnetor.solnetor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class LoveSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "solnetor");

    public static final RegistryObject<SoundEvent> KISS = SOUND_EVENTS.register("kiss",
            () -> SoundEvent.m_262824_(new ResourceLocation("solnetor", "kiss")));
}
