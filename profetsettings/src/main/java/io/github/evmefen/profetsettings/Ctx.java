package io.github.evmefen.profetsettings;

/** What every widget and preview needs to know about the current frame, in virtual pixels. */
public final class Ctx {
	public Skin.Size sz = Skin.Size.MD;
	/** The pointer. */
	public int mx, my;
	/** Frame time, ms. */
	public double now = Motion.now();
	/** The pointer is taken by a layer above (the report form). */
	public boolean blocked;
	/** The keyboard is driving focus, so the focus ring shows. */
	public boolean keyNav;
	public Widget focus;
}
