/*
 * A modal form over the settings screen that the host drives by hand: the host forwards mouse, key
 * and typed events, calls render() each frame and uses focusOrder() to know which widgets are
 * live. A send runs on an HttpClient future, whose completion only stores a Runnable in answered.
 * poll(), called from render() and the debug getters, runs that Runnable, so the widget, status
 * and BugState changes happen on the calling thread. BugState keeps the draft and the last sent
 * number between openings, and the debug methods expose widget centres and internal state.
 */
package io.github.evmefen.profetsettings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/** The report form over the settings screen: a title and three text fields for one of the mods that takes
 *  reports. Send posts the report to ProfetSettings.reportEndpoint and shows the issue number it answers
 *  with; with no endpoint it opens the mod's new-issue page instead. Copy puts the full report on the
 *  clipboard, View shows it. The draft is kept on disk until it is sent. */
public final class BugReportModal {
	public boolean open;
	/**
	 * Called with the title box when Send is pressed without a title; the host decides how to move
	 * focus.
	 */
	public Consumer<Widget> requestFocus = w -> {};

	private final TextBox title = new TextBox(I18n.get("profet_settings.bug.hint.title"), false, 120);
	private final TextBox what = new TextBox(I18n.get("profet_settings.bug.hint.what"), true, 4000);
	private final TextBox steps = new TextBox(I18n.get("profet_settings.bug.hint.steps"), true, 4000);
	private final TextBox expected = new TextBox(I18n.get("profet_settings.bug.hint.expected"), true, 4000);
	private final ArrowChoice modPick = new ArrowChoice();
	private final TactileButton send = new TactileButton();
	private final TactileButton copy = new TactileButton();
	private final TactileButton view = new TactileButton();
	private final TactileButton close = new TactileButton();
	/**
	 * The mods that have an issue repository. This stays empty until open() finds one, and while
	 * it is empty saveDraft() and buildReport() do nothing.
	 */
	private List<ModDef> targets = List.of();
	private String status = "";
	private Object[] statusArgs = new Object[0];
	/**
	 * sending and answered are volatile because the HTTP completion writes answered on another
	 * thread while poll() reads it.
	 */
	private volatile boolean sending;
	private volatile Runnable answered;
	/**
	 * Issue number of the last successful send through this form, kept only in memory, unlike
	 * BugState.lastNumber.
	 */
	private int sentNumber;
	private boolean viewing;
	private float viewScroll;
	/** The height of the full-text view, as last drawn. */
	private int viewH;
	private List<String> viewLines = List.of();

	public BugReportModal() {
		send.accent = true;
		send.onClick = this::send;
		copy.label = I18n.get("profet_settings.bug.copy");
		copy.onClick = () -> {
			BugDiagnostics.Report r = titled();
			Minecraft.getInstance().keyboardHandler.setClipboard(r == null ? "" : r.fullBody());
			status(r == null ? "profet_settings.bug.status.needTitle" : "profet_settings.bug.status.copied");
		};
		view.onClick = () -> {
			BugDiagnostics.Report r = titled();
			// Entering the full-text view needs a titled report; leaving it always works.
			viewing = !viewing && r != null;
			viewScroll = 0;
			if (r == null) status("profet_settings.bug.status.needTitle");
		};
		close.label = I18n.get("profet_settings.bug.close");
		close.onClick = this::close;
	}

	/** Opens the form for mod, or for the first of mods that takes reports; the saved draft is put back. */
	public void open(List<ModDef> mods, ModDef mod) {
		targets = new ArrayList<>();
		// Mods with an empty issuesRepo cannot take reports and are skipped. If none are left, the
		// form stays shut and open stays false.
		for (ModDef m : mods) if (!m.issuesRepo.isEmpty()) targets.add(m);
		if (targets.isEmpty()) return;
		modPick.options = targets.stream().map(m -> m.name).toArray(String[]::new);
		// indexOf gives -1 when mod is not among the targets, which becomes 0, the first target.
		modPick.index = Math.max(0, targets.indexOf(mod));
		// With a single target, the picker is hidden and render() prints that mod's name instead;
		// hidden, the picker also drops out of focusOrder().
		modPick.visible = targets.size() > 1;
		BugState.reload();
		// reload() resets the state and then reads the file, so a missing or unreadable file gives
		// empty fields.
		setDraft(BugState.draft[0], BugState.draft[1], BugState.draft[2], BugState.draft[3]);
		// The last-sent status shows only if a report was sent before; its arguments are that
		// number and title.
		status = BugState.lastNumber > 0 ? "profet_settings.bug.status.last" : "";
		statusArgs = new Object[] { BugState.lastNumber, BugState.lastTitle };
		viewing = false;
		open = true;
	}

	private void close() {
		// Saving before closing keeps the typed text for the next open().
		saveDraft();
		open = false;
		viewing = false;
	}

	public Widget initialFocus() {
		return title;
	}

	public void setDraft(String title, String desc) {
		// The two-field form keeps the current steps and expected text.
		setDraft(title, desc, steps.text, expected.text);
	}

	public void setDraft(String title, String what, String steps, String expected) {
		this.title.set(title);
		this.what.set(what);
		this.steps.set(steps);
		this.expected.set(expected);
	}

	/** Keeps the draft on disk; a form never opened holds none of it and writes nothing. */
	public void saveDraft() {
		if (targets.isEmpty()) return;
		// Stores the four field texts, title first, in the order open() reads them back.
		BugState.draft = debugFields();
		BugState.save();
	}

	/** The report as it stands, title or not; null when no mod takes reports. */
	public BugDiagnostics.Report buildReport() {
		if (targets.isEmpty()) return null;
		// modPick.index chooses the target; open() sets it in range, and the picker's wraparound
		// keeps it there.
		return BugDiagnostics.build(targets.get(modPick.index), title.text, what.text, steps.text, expected.text);
	}

	/** The report for Send, Copy and View: null while it has no title. */
	private BugDiagnostics.Report titled() {
		return title.text.isBlank() ? null : buildReport();
	}

	private void status(String key, Object... args) {
		status = key;
		statusArgs = args;
	}

	private void send() {
		BugDiagnostics.Report r = titled();
		if (r == null) {
			status("profet_settings.bug.status.needTitle");
			requestFocus.accept(title);
			return;
		}
		// A second Send while one is in flight does nothing. The title check comes first, so a
		// blank title still gets its status.
		if (sending) return;
		// With no endpoint, the browser page opens with the body cut to the URL limit, and the
		// draft is not cleared.
		if (ProfetSettings.reportEndpoint.isEmpty()) {
			ProfetSettings.uriOpener.accept(URI.create(r.githubUrl()));
			status("profet_settings.bug.status.opened");
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("repo", r.repo());
		json.addProperty("title", r.title());
		json.addProperty("body", r.fullBody());
		sending = true;
		status("profet_settings.bug.status.sending");
		HttpRequest request;
		try {
			// A malformed endpoint makes URI.create or the builder throw IllegalArgumentException.
			// The catch resets sending and shows the message, so later sends are not blocked.
			request = HttpRequest.newBuilder(URI.create(ProfetSettings.reportEndpoint)).timeout(Duration.ofSeconds(15))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json.toString())).build();
		} catch (IllegalArgumentException ex) {
			sending = false;
			status("profet_settings.bug.status.failed", ex.getMessage());
			return;
		}
		HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
				.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.whenComplete((response, error) -> answered = () -> {
					sending = false;
					int number = 0;
					try {
						// Success needs a 2xx status and a JSON object body with an integer
						// "number" field. A parse error or a missing field is caught and counted
						// as a failure.
						if (error == null && response.statusCode() / 100 == 2)
							number = JsonParser.parseString(response.body()).getAsJsonObject().get("number").getAsInt();
					} catch (RuntimeException ex) {
						number = 0;
					}
					if (number <= 0) {
						// On failure the draft is kept. The message is the exception text or the
						// status, so a 2xx reply with an unusable body shows as "HTTP 200".
						status("profet_settings.bug.status.failed", error != null ? error.toString() : "HTTP " + response.statusCode());
						return;
					}
					sentNumber = number;
					BugState.lastNumber = number;
					BugState.lastTitle = r.title();
					// The fields are cleared and saved together with the new last number and
					// title, so the file no longer holds the sent draft.
					setDraft("", "", "", "");
					saveDraft();
					status("profet_settings.bug.status.sent", number);
				});
	}

	/** Applies a send's answer on the thread that draws. */
	private void poll() {
		Runnable a = answered;
		if (a == null) return;
		// answered is cleared before running, so each answer is applied once.
		answered = null;
		a.run();
	}

	/** The form's controls, in focus order; also those the pointer reaches. */
	public List<Widget> focusOrder() {
		List<Widget> w = new ArrayList<>();
		if (modPick.visible) w.add(modPick);
		// In the full-text view, the text boxes are neither drawn nor reachable by the pointer or
		// keys.
		if (!viewing) w.addAll(List.of(title, what, steps, expected));
		w.addAll(List.of(view, copy, close, send));
		return w;
	}

	/** The focused widget when it is one of this form's text boxes. */
	public TextBox focusedBox(Widget focus) {
		// Only boxes currently in focusOrder() count, so a box hidden by the view ignores typing.
		return focus instanceof TextBox t && focusOrder().contains(t) ? t : null;
	}

	public Widget mouseDown(Ctx c, int mx, int my, int button) {
		// The first widget in focus order that takes the press wins and is returned to the caller.
		for (Widget w : focusOrder()) if (w.mouseDown(c, mx, my, button)) return w;
		return null;
	}

	public void mouseUp(Ctx c, int mx, int my, int button) {
		// Releases and drags go to every live widget, not only the pressed one; ArrowChoice, for
		// one, checks its own pressed side.
		for (Widget w : focusOrder()) w.mouseUp(c, mx, my, button);
	}

	public void mouseDrag(Ctx c, int mx, int my) {
		for (Widget w : focusOrder()) w.mouseDrag(c, mx, my);
	}

	public boolean mouseScrolled(Ctx c, int mx, int my, double amount) {
		if (!viewing) return false;
		// Each line is 10px, plus 4px of padding. The scroll stays between 0 and the content
		// height minus viewH, and that limit is 0 when the text fits: 40 lines in a 216px view
		// allow up to 188. viewLines and viewH come from the last render, and an amount of 1.0
		// moves 20px.
		viewScroll = Math.max(0, Math.min(Math.max(0, viewLines.size() * 10 + 4 - viewH), viewScroll - (float) amount * 20));
		return true;
	}

	/** Escape leaves the full-text view, else closes the form; other keys go to the focused widget. True when
	 *  used (also when the form closed itself). */
	public boolean keyEvent(Ctx c, KeyIn e) {
		if (e.key() == 256) {
			if (viewing) viewing = false;
			else close();
			return true;
		}
		// Keys reach the focused widget only if it is one of this form's live controls.
		return c.focus != null && focusOrder().contains(c.focus) && c.focus.keyEvent(c, e);
	}

	public boolean typed(Ctx c, int codepoint) {
		TextBox t = focusedBox(c.focus);
		return t != null && t.typed(c, codepoint);
	}

	public void render(Gfx g, Ctx c, int vw, int vh) {
		// A pending send answer is applied before drawing, so the status and fields show it in
		// this frame.
		poll();
		// The form is raised by a stratum and the whole viewport is dimmed, so it draws over the
		// settings screen.
		g.nextStratum();
		g.fill(0, 0, vw, vh, 0x99000000);
		// The panel is at most 440 by 300 and keeps a 10px margin on small viewports: at vw 400 it
		// is 380 wide, starting at x 10.
		int pw = Math.min(440, vw - 20), ph = Math.min(300, vh - 20), px = (vw - pw) / 2, py = (vh - ph) / 2;
		g.frame(px, py, pw, ph, Skin.BLACK);
		g.rect(px, py, pw, ph, Skin.WIN);
		g.rect(px, py, pw, 26, Skin.HEAD);
		g.px(Rows.BUG, java.util.Map.of('x', Skin.accent.ah()), px + 10, py + 6, 2);
		g.text(Gfx.Face.FIVE_B, I18n.get("profet_settings.bug.title"), px + 30, py + 9, c.sz.fs, Skin.TXT, true);
		if (modPick.visible) {
			modPick.bounds(px + pw - 170, py + 4, 160, 18);
			modPick.render(g, c);
		} else {
			String name = targets.isEmpty() ? "" : targets.get(0).name;
			g.vanilla(name, px + pw - 10 - g.vanillaWidth(name), py + 9, Skin.DESC, false);
		}
		int fy = py + 34, fw = pw - 20;
		if (viewing) {
			BugDiagnostics.Report r = titled();
			viewLines = new ArrayList<>();
			// The body is rewrapped every frame to the view width, each source line separately;
			// empty lines are kept as blank lines.
			for (String line : (r == null ? "" : r.fullBody()).split("\n")) viewLines.addAll(line.isEmpty() ? List.of("") : Rows.wrap(g, line, fw - 8, 99));
			// viewH leaves room below for the status line and the buttons, and mouseScrolled()
			// uses it for its limit.
			viewH = ph - 84;
			g.recessed(px + 10, fy, fw, viewH);
			g.clip(px + 10, fy, fw, viewH);
			// Lines sit 10px apart and move up by viewScroll; the clip hides any that fall outside
			// the well.
			for (int i = 0; i < viewLines.size(); i++) g.vanilla(viewLines.get(i), px + 14, Math.round(fy + 4 + i * 10 - viewScroll), Skin.TXT, false);
			g.unclip();
		} else {
			// field() returns the next y: title starts at py + 34, and what starts at py + 34 + 16
			// + 18 = py + 68.
			fy = field(g, c, title, "profet_settings.bug.field.title", px + 10, fy, fw, 18);
			fy = field(g, c, what, "profet_settings.bug.field.what", px + 10, fy, fw, 56);
			fy = field(g, c, steps, "profet_settings.bug.field.steps", px + 10, fy, fw, 36);
			field(g, c, expected, "profet_settings.bug.field.expected", px + 10, fy, fw, 36);
		}
		// The status key is resolved with its arguments at draw time, so the text follows the
		// current language.
		if (!status.isEmpty()) g.vanilla(I18n.get(status, statusArgs), px + 10, py + ph - 44, Skin.DESC, false);

		send.label = I18n.get(ProfetSettings.reportEndpoint.isEmpty() ? "profet_settings.bug.open" : "profet_settings.bug.send");
		view.label = I18n.get(viewing ? "profet_settings.bug.back" : "profet_settings.bug.view");
		int by = py + ph - 30, bx = px + pw - 10;
		// Send and Close are laid out right to left from the panel's right edge, 6px apart; View
		// and Copy start from the left.
		for (TactileButton b : new TactileButton[] { send, close }) {
			int bw = b.fitWidth(g, c);
			bx -= bw;
			b.bounds(bx, by, bw, 22);
			bx -= 6;
		}
		view.bounds(px + 10, by, view.fitWidth(g, c), 22);
		copy.bounds(view.x + view.w + 6, by, copy.fitWidth(g, c), 22);
		float prev = g.alpha;
		for (TactileButton b : new TactileButton[] { view, copy, close, send }) {
			// When disabled, Send is only drawn at half alpha; it still takes clicks, and send()
			// itself checks the title and the sending flag.
			g.alpha = b == send && !debugSendEnabled() ? prev * 0.5f : prev;
			b.render(g, c);
		}
		g.alpha = prev;
	}

	private int field(Gfx g, Ctx c, TextBox box, String label, int x, int y, int w, int h) {
		g.vanilla(I18n.get(label), x, y, Skin.DESC, false);
		box.bounds(x, y + 10, w, h);
		box.render(g, c);
		// 10px for the label above the box, then the box, then a 6px gap below it.
		return y + 16 + h;
	}

	private static int[] centre(Widget w) {
		return new int[] { w.x + w.w / 2, w.y + w.h / 2 };
	}

	public int[] debugSendPoint() {
		return centre(send);
	}

	public int[] debugCopyPoint() {
		return centre(copy);
	}

	public int[] debugTitlePoint() {
		return centre(title);
	}

	public int[] debugDescPoint() {
		return centre(what);
	}

	public int[] debugViewPoint() {
		return centre(view);
	}

	public String debugStatus() {
		// These getters poll first, so they see a finished send even without a render.
		poll();
		return status;
	}

	public boolean debugSending() {
		poll();
		return sending;
	}

	public int debugSentNumber() {
		poll();
		return sentNumber;
	}

	public boolean debugSendEnabled() {
		// Mirrors the checks send() makes before sending, apart from the endpoint.
		return !sending && !title.text.isBlank();
	}

	public boolean debugViewing() {
		return viewing;
	}

	public String debugViewText() {
		return String.join("\n", viewLines);
	}

	public String[] debugFields() {
		return new String[] { title.text, what.text, steps.text, expected.text };
	}
}
