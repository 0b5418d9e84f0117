/*
 * Adds a button to the game menu that opens the Profet settings screen. screenInit asks MenuButton
 * for a spot clear of the visible widgets already present and, when that spot joins a row, shifts
 * the row's square buttons left. The button keeps the live widget list and that shifted row. Each
 * frame it re-checks its box and, if another widget now overlaps it, restores the row and moves to
 * a newly placed spot.
 */
package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * The golem button on the game menu that opens the Profet settings screen.
 */
public final class ProfetEntry {

	private ProfetEntry() {}

	private static final class GolemButton extends class_4185 {

		private final int screenW;
		private final int screenH;
		private final int choice;
		private final List<?> widgets;
		private List<class_339> shifted = List.of();

		GolemButton(MenuButton.Spot spot, int choice, int screenW, int screenH, List<?> widgets, class_4185.class_4241 press) {
			super(spot.x(), spot.y(), MenuButton.SIZE, MenuButton.SIZE, class_2561.method_43473(), press, field_40754);
			this.choice = choice;
			this.screenW = screenW;
			this.screenH = screenH;
			this.widgets = widgets;
		}

		@Override
		protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
			// other widgets can move after init: re-check every frame that our spot is still free
			makeRoom();
			super.method_48579(graphics, mouseX, mouseY, partialTick);
			new Gfx().begin(graphics).golem(method_46426() + 5, method_46427() + 3, 1);
		}

		/**
		 * Returns early while the current box is still free, so moving costs nothing on most
		 * frames.
		 */
		private void makeRoom() {
			List<MenuButton.Box> others = ProfetEntry.boxes(widgets, this);
			if (MenuButton.free(new MenuButton.Box(method_46426(), method_46427(), MenuButton.SIZE, MenuButton.SIZE), screenW, screenH, others)) {
				return;
			}
			MenuButton.Spot spot = MenuButton.place(choice, screenW, screenH, others, false);
			// No spot, or the same spot, leaves both the button and the shifted row untouched.
			if (spot == null || (spot.x() == method_46426() && spot.y() == method_46427())) {
				return;
			}
			// move the row we pushed aside back, then take the new spot
			for (class_339 wd : shifted) {
				wd.method_46421(wd.method_46426() + MenuButton.ROW_SHIFT);
			}
			// Emptied after restoring so the row is moved back only once, even if the button moves
			// again.
			shifted = List.of();
			method_46421(spot.x());
			method_46419(spot.y());
		}
	}

	/**
	 * Collects boxes of visible class_339 widgets other than self; init passes null because the
	 * button is not built yet.
	 */
	private static List<MenuButton.Box> boxes(List<?> widgets, class_339 self) {
		List<MenuButton.Box> out = new ArrayList<>();
		for (Object o : widgets) {
			if (o != self && o instanceof class_339 wd && wd.field_22764) {
				out.add(new MenuButton.Box(wd.method_46426(), wd.method_46427(), wd.method_25368(), wd.method_25364()));
			}
		}
		return out;
	}

	public static void screenInit(class_437 screen, int w, int h, List<?> existing, Consumer<class_339> add) {
		if (ProfetSettings.isEmpty()) {
			return;
		}
		// only on the game menu
		if (!(screen instanceof class_433)) {
			return;
		}
		int choice = MenuButton.get();
		MenuButton.Spot spot = MenuButton.place(choice, w, h, boxes(existing, null), true);
		// Without a free spot no button is added at all.
		if (spot == null) {
			return;
		}
		GolemButton b = new GolemButton(spot, choice, w, h, existing, btn -> class_310.method_1551()
				.method_1507(ProfetSettings.screen(screen, null)));
		if (spot.joinsRow()) {
			// shift the row's 20x20 buttons left and remember them so they can be moved back
			List<class_339> row = new ArrayList<>();
			for (Object o : existing) {
				// Only visible SIZE-by-SIZE widgets whose y equals the spot's y count as the row;
				// each is moved left by ROW_SHIFT, the same amount makeRoom adds back.
				if (o instanceof class_339 wd && wd.field_22764 && wd.method_25368() == MenuButton.SIZE && wd.method_25364() == MenuButton.SIZE
						&& wd.method_46427() == spot.y()) {
					row.add(wd);
				}
			}
			for (class_339 wd : row) {
				wd.method_46421(wd.method_46426() - MenuButton.ROW_SHIFT);
			}
			b.shifted = row;
		}
		b.method_47400(class_7919.method_47407(class_2561.method_43471("profet_settings.ui.profetButton")));
		add.accept(b);
	}
}
