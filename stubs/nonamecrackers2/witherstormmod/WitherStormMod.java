// Stand-in for Cracker's Wither Storm Mod's main class nonamecrackers2.witherstormmod.WitherStormMod: a marker so the mod sees it present.
package nonamecrackers2.witherstormmod;

public class WitherStormMod {
}
