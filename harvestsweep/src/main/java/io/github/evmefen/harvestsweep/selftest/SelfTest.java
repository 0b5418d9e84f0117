/*
 * Drives the scripted self-test from the client tick. Once the integrated server has a player in
 * the overworld, it builds the step list from Scenarios and runs steps until one asks to wait,
 * recording each check as a JSON object. At the end it writes all results to results.json in the
 * directory named by the system property and stops the client. All state is static, so a game runs
 * the test once.
 */
package io.github.evmefen.harvestsweep.selftest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.evmefen.harvestsweep.HarvestSweep;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

/** In-game self-test: runs the scripted cases on the client's ticks, writes results.json and closes the game.
 *  Active only with -Dharvestsweep.selftest=&lt;dir&gt;. */
public final class SelfTest {
	/**
	 * An empty value, the default when the property is unset, keeps the test off.
	 */
	private static final String OUT = System.getProperty("harvestsweep.selftest", "");
	private static final JsonArray RESULTS = new JsonArray();
	private static List<Script.Step> steps;
	private static int index;
	private static boolean finished;

	private SelfTest() {}

	public static boolean active() {
		return !OUT.isEmpty();
	}

	/** Runs the steps back to back while they go on; waits for a world with a player first. */
	public static void onClientTick(Minecraft mc) {
		if (finished || mc.level == null || mc.getSingleplayerServer() == null
				|| mc.getSingleplayerServer().overworld().players().isEmpty()) return;
		if (steps == null) steps = Scenarios.build().steps;
		try {
			while (index < steps.size() && steps.get(index).tick(mc)) index++;
		} catch (RuntimeException e) {
			HarvestSweep.LOG.error("[selftest] step {} failed", index, e);
			record("step " + index, false, e.toString());
			// A throwing step ends the run: index jumps past the last step so finish is called on
			// this same tick.
			index = steps.size();
		}
		if (index >= steps.size()) finish(mc);
	}

	static void record(String name, boolean pass, String detail) {
		JsonObject r = new JsonObject();
		r.addProperty("name", name);
		r.addProperty("pass", pass);
		r.addProperty("detail", detail);
		RESULTS.add(r);
		HarvestSweep.LOG.info("[selftest] {} {} {}", pass ? "PASS" : "FAIL", name, detail);
	}

	private static void finish(Minecraft mc) {
		finished = true;
		JsonObject json = new JsonObject();
		json.add("results", RESULTS);
		try {
			Files.createDirectories(Path.of(OUT));
			Files.writeString(Path.of(OUT, "results.json"), json + "\n");
		} catch (IOException e) {
			HarvestSweep.LOG.error("[selftest] could not write results", e);
		}
		// The game stops even when writing failed, so a failed write shows only in the log.
		mc.stop();
	}
}
