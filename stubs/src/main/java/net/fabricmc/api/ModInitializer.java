// Stand-in for Fabric Loader: a mod's common entry, called once at start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
