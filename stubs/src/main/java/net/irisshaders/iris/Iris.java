// Stand-in for the Iris shader mod: the mod itself, there only when the start is given -Dstandin.iris=on (the stand-in
// loader hides net.irisshaders otherwise); mods look for this class to know that Iris is loaded.
package net.irisshaders.iris;

public final class Iris {
    private Iris() {}
}
