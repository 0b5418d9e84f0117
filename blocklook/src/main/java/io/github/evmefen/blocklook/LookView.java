package io.github.evmefen.blocklook;

/**
 * Implemented by level views that stand for a look copy, so the copy can be found from the view.
 */
public interface LookView {
    /**
     * The copy this view stands for; View returns the one it was built with.
     */
    Copy lookCopy();
}
