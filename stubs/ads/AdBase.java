// Stand-in for the ad network SDK setup: no ads are ever loaded or shown.
package ads;

public class AdBase {

    public static void init() {
    }

    public interface Listener {
        void onAdShown();
        void onAdHidden();
    }
}
