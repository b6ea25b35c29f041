// Stand-in for Forge 47's net.minecraftforge.api.distmarker.Dist: which side a class or subscriber belongs to.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
