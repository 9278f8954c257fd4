// Stand-in for Minecraft's WorldSettings (before 1.17): the host game can't be had here.
package net.minecraft.world;

public class WorldSettings {
    public enum GameType {
        SURVIVAL
    }
}
