package io.github.evmefen.profetsettings;

/** A list entry that can carry the preview's focus. */
public abstract class Row extends ListItem {
	/** Its setting drives the preview. */
	public boolean focused;
}
