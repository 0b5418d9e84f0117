// Stand-in for the Forge loader: posted on each mod bus once per registry, for the mods to add their entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
