package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Owns placing the proFet settings button in the vanilla pause screen. The position rules live in
 *  {@link MenuButton}; this class keeps the Minecraft half of the job: seeing which widgets really
 *  occupy the screen, drawing, opening the config screen, and moving row neighbours aside when the
 *  icon joins an existing row. */
public final class ProfetEntry {
	private ProfetEntry() {
	}

	/** Our button: custom-drawn golem icon, opening the settings screen on click. */
	private static final class GolemButton extends Button {
		private final int screenW, screenH, choice;
		/**
		 * The screen's live widget list, read again every frame by makeRoom().
		 */
		private final List<?> widgets;

		private List<AbstractWidget> shifted = List.of();// row neighbours moved aside when this button joined their row

		GolemButton(MenuButton.Spot spot, int choice, int screenW, int screenH,
								List<?> widgets, OnPress onPress) {
			// Empty label: the golem sprite is drawn over the button instead.
			super(spot.x(), spot.y(), MenuButton.SIZE, MenuButton.SIZE, Component.empty(), onPress, DEFAULT_NARRATION);
			this.choice = choice;
			this.screenW = screenW;
			this.screenH = screenH;
			this.widgets = widgets;
		}

		@Override
		protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
			// Runs before drawing, so a move takes effect in the same frame.
			makeRoom();
			super.renderWidget(g, mouseX, mouseY, partialTick);
			// Centers the 10x13 golem in the 20x20 button: (20-10)/2 = 5, and (20-13)/2 rounded
			// down to 3.
			new Gfx().begin(g).golem(getX() + 5, getY() + 3, 1);
		}

		/** Other widgets can end up overlapping our spot after init, so this is checked at render
		 *  time, every frame. When the spot is no longer free, move to another free spot and put any
		 *  shifted row neighbours back. */
		private void makeRoom() {
			List<MenuButton.Box> others = ProfetEntry.boxes(widgets, this);
			if (MenuButton.free(new MenuButton.Box(getX(), getY(), MenuButton.SIZE, MenuButton.SIZE), screenW, screenH, others))
				return;
			MenuButton.Spot spot = MenuButton.place(choice, screenW, screenH, others, false);
			if (spot == null || (spot.x() == getX() && spot.y() == getY()))
				return; // no other free spot, keep this one
			// Undoes the 12px left shift made in screenInit.
			for (AbstractWidget wd : shifted) wd.setX(wd.getX() + MenuButton.ROW_SHIFT);
			shifted = List.of(); // neighbours are back in place, so this only happens once
			setX(spot.x());
			setY(spot.y());
		}
	}

	/** Occupancy measured from the visible widgets, in either vanilla or modded menu layouts. */
	private static List<MenuButton.Box> boxes(List<?> widgets, AbstractWidget self) {
		List<MenuButton.Box> out = new ArrayList<>();
		for (Object o : widgets) {
			// Our own button is excluded so it never blocks its own spot; hidden widgets take no
			// room.
			if (o == self || !(o instanceof AbstractWidget wd) || !wd.visible) continue;
			out.add(new MenuButton.Box(wd.getX(), wd.getY(), wd.getWidth(), wd.getHeight()));
		}
		return out;
	}

	/** Called after the pause screen's widgets are added.
	 *
	 *  Placement rules are in {@link MenuButton}; when the chosen spot joins an existing row, the
	 *  visible 20x20 widgets on that row move 12 px left to make room. */
	public static void screenInit(Screen screen, int w, int h, List<?> widgets,
			Consumer<AbstractWidget> adder) {
		if (ProfetSettings.isEmpty()) return; // nothing registered
		if (!(screen instanceof PauseScreen)) return;
		int choice = MenuButton.get();
		MenuButton.Spot spot = MenuButton.place(choice, w, h, boxes(widgets, null), true);
		if (spot == null) return;
		GolemButton button = new GolemButton(spot, choice, w, h, widgets,
				btn -> Minecraft.getInstance().setScreen(ProfetSettings.screen(screen, null)));
		if (spot.joinsRow()) {
			List<AbstractWidget> row = new ArrayList<>();
			for (Object o : widgets)
				if (o instanceof AbstractWidget wd && wd.visible && wd.getWidth() == MenuButton.SIZE && wd.getHeight() == MenuButton.SIZE
						&& wd.getY() == spot.y()) row.add(wd);
			for (AbstractWidget wd : row) wd.setX(wd.getX() - MenuButton.ROW_SHIFT);
			button.shifted = row;//kept so render-time corrections can find it
		}
		button.setTooltip(Tooltip.create(Component.translatable("profet_settings.ui.profetButton")));
		adder.accept(button);
	}
}
