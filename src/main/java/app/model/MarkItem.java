package app.model;

/**
 * A legend row: its label and the colour its marker is tinted with.
 */
public final class MarkItem {
    public CharSequence label;
    public int color;

    public MarkItem(CharSequence label, int color) {
        this.label = label;
        this.color = color;
    }
}
