package picker;

/** Options of a pick that ImagePicker's own setters leave alone; the callers pass the defaults. */
public class PickerOptions {
    /** Images and videos are not mixed in one pick. */
    public boolean singleType;
    /** The camera records a video instead of taking a photo. */
    public boolean videoOnly;
}
