// Stand-in for the game: the id namespace:path.
package net.minecraft.resources;

public class ResourceLocation {
    private final String id;

    /**
     * No character check here; the game throws on an invalid namespace or path.
     */
    public ResourceLocation(String namespace, String path) { id = namespace + ":" + path; }

    @Override
    public String toString() { return id; }
}
