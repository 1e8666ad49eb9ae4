package com.solnetor.solnetor;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's main class: the loader builds it once, and it joins the mod's parts to the buses. */
@Mod("solnetor")
public class SolneTor {
    public static final Logger LOGGER = LoggerFactory.getLogger(SolneTor.class);

    public SolneTor() {
        // Registering on the mod bus means LoveSounds.KISS holds a value only after the loader
        // posts RegisterEvent there.
        LoveSounds.SOUND_EVENTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(new LoveEventHandler());
    }
}
