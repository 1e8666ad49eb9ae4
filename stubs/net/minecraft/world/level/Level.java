// Stand-in for the game: a world level.
package net.minecraft.world.level;

public class Level {
}
