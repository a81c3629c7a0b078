package com.calbenor.ble.mgsmart.ui.custom.sectormenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One button of a {@link SectorMenuButton}: its icon, the icon it shows when chosen, the space kept around the
 * icon, and a tag for the caller.
 */
public class ButtonData {
    private final Drawable icon;
    private final Drawable selIcon;
    private final float iconPaddingPx;
    private final int tag;

    private ButtonData(Drawable icon, Drawable selIcon, float iconPaddingPx, int tag) {
        this.icon = icon;
        this.selIcon = selIcon;
        this.iconPaddingPx = iconPaddingPx;
        this.tag = tag;
    }

    /** iconPaddingDp: space around the icon inside the button, in dp. */
    public static ButtonData buildIconButton(Context context, int iconResId, int selIconResId, float iconPaddingDp, int tag) {
        float density = context.getResources().getDisplayMetrics().density;
        return new ButtonData(ContextCompat.getDrawable(context, iconResId),
                ContextCompat.getDrawable(context, selIconResId), iconPaddingDp * density, tag);
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getSelIcon() {
        return selIcon;
    }

    public float getIconPaddingPx() {
        return iconPaddingPx;
    }

    public int getTag() {
        return tag;
    }
}
