// Base of the game's dialogs: whether the last one was accepted.
package base;

public class BaseDialog {
    /**
     * Static, so one flag is shared by every dialog and the last one to set it wins.
     */
    protected static boolean accepted;
}
