package io.github.evmefen.profetsettings;

/** Colours and the size breakpoints of the settings screen. */
public final class Skin {
	public static final int BLACK = rgb(0x000000);
	public static final int WHITE = rgb(0xFFFFFF);
	/** Outline of raised surfaces. */
	public static final int OL = rgb(0x101012);
	public static final int WIN = rgb(0x2B2C30);
	public static final int LEFT = rgb(0x222326);
	public static final int LEFT_EDGE = rgb(0x393A3F);
	public static final int HEAD = rgb(0x333439);
	public static final int HEAD_EDGE = rgb(0x46474D);
	public static final int TXT = rgb(0xEDEAE4);
	public static final int DESC = rgb(0xA8A59F);
	/** Sunken wells: base, top shade, bottom light. */
	public static final int IN_BG = rgb(0x18181B);
	public static final int IN_TOP = rgb(0x0E0E10);
	public static final int IN_BOT = rgb(0x222226);
	/** Buttons. */
	public static final int FACE = rgb(0x4A4B51);
	public static final int FACE_HL = rgb(0x62636A);
	public static final int FACE_SH = rgb(0x2E2F33);
	public static final Accent accent = new Accent(rgb(0xD9822B), rgb(0xF0A566), rgb(0x8F4F14));

	/** The accent: its face, its highlight and its shadow. */
	public record Accent(int face, int ah, int shade) {}

	/** Sizes by virtual canvas width: font size, margin, rail, preview and button widths and heights. */
	public enum Size {
		SM(8, 10, 44, 0, 20, 60, 640, 480),
		MD(10, 16, 130, 0, 22, 72, 900, 560),
		LG(10, 20, 160, 260, 24, 80, 1200, 680);

		public final float fs;
		public final int gap, lw, pw, bh, sw;
		private final int maxW, maxH;

		Size(float fs, int gap, int lw, int pw, int bh, int sw, int maxW, int maxH) {
			this.fs = fs;
			this.gap = gap;
			this.lw = lw;
			this.pw = pw;
			this.bh = bh;
			this.sw = sw;
			this.maxW = maxW;
			this.maxH = maxH;
		}

		public int maxW() {
			return maxW;
		}

		public int maxH() {
			return maxH;
		}

		public static Size of(int virtualWidth) {
			return virtualWidth >= 1100 ? LG : virtualWidth >= 720 ? MD : SM;
		}
	}

	private Skin() {}

	/** An opaque colour from 0xRRGGBB. */
	public static int rgb(int rgb) {
		return 0xFF000000 | rgb;
	}
}
