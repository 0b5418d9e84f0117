// Stand-in for the host game: the profiler a reload reports to (the stand-in keeps no figures).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
