// Stand-in for the host game: the kinds of saved data the game upgrades between versions (the stand-in upgrades none).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
