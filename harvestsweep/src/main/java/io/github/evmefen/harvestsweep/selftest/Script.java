package io.github.evmefen.harvestsweep.selftest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/** The self-test as a list of steps run one per client tick, built top to bottom. */
final class Script {
	final List<Step> steps = new ArrayList<>();

	/** Returns false to run again next tick, true to go on. */
	@FunctionalInterface
	interface Step {
		boolean tick(Minecraft mc);
	}

	/** Runs the action on the integrated server and goes on. */
	Script server(Consumer<MinecraftServer> action) {
		steps.add(mc -> {
			action.accept(mc.getSingleplayerServer());
			return true;
		});
		return this;
	}

	/** Goes on at the nth tick; zero or less still takes one tick. */
	Script waitTicks(int n) {
		int[] left = {n};
		steps.add(mc -> --left[0] <= 0);
		return this;
	}

	/** Records a check: the function returns null when it passes, else what went wrong. */
	Script check(String name, Function<Minecraft, String> check) {
		steps.add(mc -> {
			String fail = check.apply(mc);
			SelfTest.record(name, fail == null, fail == null ? "ok" : fail);
			return true;
		});
		return this;
	}
}
