// Stand-in for the consent/sign-in session: only remembers that the privacy dialog was accepted.
package session;

public class Session {

    public static boolean active;
}
