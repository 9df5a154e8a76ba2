// Stand-in for the consent/sign-in session callback.
package session;

public interface Callback {
    void onComplete();
}
