package com.calbenor.ble.mgsmart.ui.custom.sectormenu;

/**
 * Events of a {@link SectorMenuButton}.
 */
public interface ButtonEventListener {
    /** A button of the opened menu was tapped; index is its place in the menu's button list (0 is the face). */
    void onButtonClicked(int index);

    /** The closed menu's face was held down. */
    void onLongClick();

    /** The menu starts closing. */
    void onCollapse();

    /** The menu has finished closing. */
    void onCollapseAnimEnd();

    /** The menu has opened. */
    void onExpand();
}
