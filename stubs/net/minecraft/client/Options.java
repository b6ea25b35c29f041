// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options: the settings the mod reads and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;                              // hideGui (F1)
    public final List<KeyMapping> keyMappings = new ArrayList<>(); // keyMappings (a list in the stand-in)
}
