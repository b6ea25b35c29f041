// Stand-in for Forge 47's net.minecraftforge.fml.IExtensionPoint: marks a value a mod hands to Forge (e.g. its config screen).
package net.minecraftforge.fml;

public interface IExtensionPoint<T> {
}
