// Stand-in for Forge: the registration event that the loader posts on the mod bus.
package net.minecraftforge.registries;

public class RegisterEvent {
}
