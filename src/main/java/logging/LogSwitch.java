package logging;

/** Whether the app writes its debug log; KyyApplication switches it off. */
public final class LogSwitch {

    public static boolean enabled;

    private LogSwitch() {
    }
}
