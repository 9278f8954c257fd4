// Stand-in for Minecraft's GameType (1.17 and later): the host game can't be had here.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL
}
