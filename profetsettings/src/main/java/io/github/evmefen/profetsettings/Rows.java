package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pixel-art icons and their palettes, and word wrapping, shared by the rows and buttons. */
public final class Rows {
	/** Three dots, 5 x 1. */
	public static final String[] DOTS = { "x.x.x" };
	/** A bug, 7 x 7. */
	public static final String[] BUG = {
		"x.....x",
		".x.x.x.",
		"..xxx..",
		"xxxxxxx",
		"..xxx..",
		".xxxxx.",
		"x.xxx.x" };
	/** A cup with steam, 10 x 7. */
	public static final String[] CUP = {
		"..s..s....",
		"...s..s...",
		"wwwwwwww..",
		"wccccccwww",
		"wccccccw.w",
		".wccccwwww",
		"..wwww...." };
	public static final Map<Character, Integer> WHITE = Map.of('x', Skin.WHITE);
	public static final Map<Character, Integer> CUP_PAL = Map.of('w', Skin.WHITE, 'c', Skin.rgb(0x6B4226),
			's', 0x99FFFFFF);

	private Rows() {}

	/** Splits text into lines of at most width px in the game font, at most maxLines; a cut last line ends in "...". */
	public static List<String> wrap(Gfx g, String text, int width, int maxLines) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String next = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && g.vanillaWidth(next) > width) {
				lines.add(line.toString());
				line = new StringBuilder(word);
			} else {
				line = new StringBuilder(next);
			}
		}
		if (line.length() > 0) lines.add(line.toString());
		if (lines.size() > maxLines) {
			lines = new ArrayList<>(lines.subList(0, maxLines));
			lines.set(maxLines - 1, lines.get(maxLines - 1) + "...");
		}
		return lines;
	}
}
