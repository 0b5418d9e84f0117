package io.github.evmefen.vanillatimber.selftest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

/**
 * The selftest as a linear script of phases: each call appends steps that
 * run one per client tick, so waits read top to bottom and the world
 * actions stay in one builder.
 */
final class Script {
	/**
	 * Run in order. Counters and futures are captured per step when built, so a Script can only
	 * run once.
	 */
	final List<Step> steps = new ArrayList<>();

	/** The step returns false (rerun next tick) or true (advance). */
	@FunctionalInterface
	interface Step {
		boolean tick(Minecraft mc);
	}

	/** Run the action this tick and advance. */
	Script run(Consumer<Minecraft> action) {
		steps.add(mc -> {
			action.accept(mc);
			return true;
		});
		return this;
	}

	/** Run the action once on the integrated server's thread and advance once it has finished. */
	Script server(Consumer<MinecraftServer> action) {
		// Holds the future across ticks; the action is submitted only on the first tick.
		CompletableFuture<?>[] f = new CompletableFuture[1];
		steps.add(mc -> {
			if (f[0] == null) {
				MinecraftServer s = mc.getSingleplayerServer();
				f[0] = s.submit(() -> action.accept(s));
			}
			if (!f[0].isDone()) return false;
			// Rethrows a failure from the server action here, ending the script with it.
			f[0].join();
			return true;
		});
		return this;
	}

	Script waitTicks(int n) {
		int[] left = {n};
		// Advances on the nth tick, e.g. 60 waits 60 ticks; zero or less still takes one tick.
		steps.add(mc -> --left[0] <= 0);
		return this;
	}

	/** Run the action every tick for a fixed number of ticks. */
	Script each(int n, Consumer<Minecraft> action) {
		int[] left = {n};
		steps.add(mc -> {
			action.accept(mc);
			// The action runs n times; zero or less still runs it once.
			return --left[0] <= 0;
		});
		return this;
	}

	/** Wait for a condition, bounded: a timeout is a failure, not a hang. */
	Script until(String what, int timeout, Predicate<Minecraft> cond) {
		int[] t = {0};
		steps.add(mc -> {
			if (cond.test(mc)) return true;
			// A timeout of 200 allows 201 failing checks; the 201st throws.
			if (++t[0] > timeout) throw new IllegalStateException("timed out waiting for " + what);
			return false;
		});
		return this;
	}

	/**
	 * Record an ok-check now; the function returns null on success, the
	 * failure detail otherwise.
	 */
	Script check(String name, Function<Minecraft, String> check) {
		steps.add(mc -> {
			String fail = check.apply(mc);
			SelfTest.record(name, fail == null, fail == null ? "ok" : fail);
			return true;
		});
		return this;
	}

	/** Start capturing the next {@code frames} frames. */
	Script capture(String name, int frames) {
		steps.add(mc -> {
			SelfTest.startCapture(name, frames);
			return true;
		});
		return this;
	}
}
