/*
 * Edits one line or several, keeping the caret as an index into text and an all flag as the only
 * kind of selection. Typed characters, pastes and Enter go through insert, which first clears the
 * text when all is set, turns newlines into spaces in a single-line box and trims the insertion so
 * text never grows past maxLength. render wraps each paragraph of a multi-line box with Rows.wrap
 * and walks the lines to find where the caret index falls, storing that point in caretX and
 * caretY.
 */
package io.github.evmefen.profetsettings;

import java.util.List;

import net.minecraft.client.Minecraft;

/** A text field of the report form: typing, Backspace and Delete, arrows, Home and End, and select-all, copy,
 *  cut and paste through the clipboard. A multi-line box wraps its text and takes Enter as a new line. */
public final class TextBox extends Widget {
	public String text = "";
	public final String hint;
	public final boolean multiline;
	public final int maxLength;
	/** Where the caret was last drawn, for the input method; -1 when not drawn. */
	public float caretX = -1, caretY = -1;
	private int caret;
	/**
	 * Select-all flag; caret keys, clicks and edits clear it, copy leaves it.
	 */
	private boolean all;

	public TextBox(String hint, boolean multiline, int maxLength) {
		this.hint = hint;
		this.multiline = multiline;
		this.maxLength = maxLength;
	}

	public void set(String s) {
		text = s.length() > maxLength ? s.substring(0, maxLength) : s;
		caret = text.length();
		all = false;
	}

	private void insert(String s) {
		if (all) {
			text = "";
			caret = 0;
			all = false;
		}
		if (!multiline) s = s.replace("\n", " ");
		// Keeps only what still fits: with maxLength 10 and 8 characters present, a 5-character
		// paste adds its first 2.
		s = s.substring(0, Math.min(s.length(), maxLength - text.length()));
		text = text.substring(0, caret) + s + text.substring(caret);
		caret += s.length();
	}

	@Override
	public boolean mouseDown(Ctx c, int mx, int my, int button) {
		if (button != 0 || !contains(mx, my)) return false;
		// A click only moves the caret to the end; the pointer does not place it.
		caret = text.length();
		all = false;
		return true;
	}

	@Override
	public boolean typed(Ctx c, int codepoint) {
		// Control characters are refused here; Enter comes in through keyEvent.
		if (codepoint < 32) return false;
		insert(new String(Character.toChars(codepoint)));
		return true;
	}

	@Override
	public boolean keyEvent(Ctx c, KeyIn e) {
		var kb = Minecraft.getInstance().keyboardHandler;
		// Select-all on empty text selects nothing.
		if (e.isSelectAll()) all = !text.isEmpty();
		else if (e.isCopy()) kb.setClipboard(all ? text : "");
		else if (e.isCut()) {
			// Cut acts only on a full selection; otherwise the text and the clipboard stay as they
			// are.
			if (all) {
				kb.setClipboard(text);
				set("");
			}
		} else if (e.isPaste()) insert(kb.getClipboard());
		else switch (e.key()) {
			case 259 -> { // Backspace
				if (all) set("");
				else if (caret > 0) {
					text = text.substring(0, caret - 1) + text.substring(caret);
					caret--;
				}
			}
			case 261 -> { // Delete
				if (all) set("");
				else if (caret < text.length()) text = text.substring(0, caret) + text.substring(caret + 1);
			}
			case 263 -> { caret = Math.max(0, caret - 1); all = false; } // Left
			case 262 -> { caret = Math.min(text.length(), caret + 1); all = false; } // Right
			case 268 -> { caret = 0; all = false; } // Home
			case 269 -> { caret = text.length(); all = false; } // End
			case 257, 335 -> { // Enter
				// A single-line box reports Enter as unused.
				if (!multiline) return false;
				insert("\n");
			}
			default -> { return false; }
		}
		return true;
	}

	@Override
	public void render(Gfx g, Ctx c) {
		boolean focused = c.focus == this;
		g.recessed(x, y, w, h, focused ? Skin.accent.face() : Skin.BLACK);
		// Cleared every frame, so a caret that is not drawn leaves -1.
		caretX = caretY = -1;
		if (text.isEmpty()) {
			g.vanilla(hint, x + 4, y + 4, Skin.DESC, false);
			if (focused) caretAt(g, x + 4, y + 4);
			return;
		}
		if (all) g.rect(x + 2, y + 2, w - 4, h - 4, 0x664A7FCF);
		int lineY = y + 4, left = caret;
		// The -1 limit keeps trailing empty paragraphs, so text ending in a newline still has a
		// line for the caret.
		for (String para : (multiline ? text : text.replace('\n', ' ')).split("\n", -1)) {
			List<String> lines = multiline ? Rows.wrap(g, para, w - 8, 99) : List.of(para);
			// An empty paragraph wraps to no lines; one empty line is used instead so it takes up
			// space and can hold the caret.
			if (lines.isEmpty()) lines = List.of("");
			for (String line : lines) {
				// Lines past the bottom are not drawn but still advance the caret count.
				if (lineY + 9 <= y + h) g.vanilla(line, x + 4, lineY, Skin.TXT, false);
				if (focused && left >= 0 && left <= line.length()) caretAt(g, x + 4 + g.vanillaWidth(line.substring(0, left)), lineY);
				// Each line uses its length plus one for the newline or the space wrapping
				// dropped: caret 7 in "abc def" wrapped as "abc", "def" gives 7 - 4 = 3, the end
				// of "def".
				left -= line.length() + 1;
				lineY += 10;
			}
		}
	}

	private void caretAt(Gfx g, int cx, int cy) {
		// Only the first position found in a frame is kept and drawn.
		if (caretX >= 0) return;
		caretX = cx;
		caretY = cy;
		g.rect(cx, cy - 1, 1, 10, Skin.TXT);
	}
}
