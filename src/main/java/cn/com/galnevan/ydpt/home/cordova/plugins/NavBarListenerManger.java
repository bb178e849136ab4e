/*
 * Process-wide holder for one OnNavBarListener: a lazily created singleton keeps the listener set
 * last, replacing any earlier one, and returns it on request, or null before any is set.
 */
package cn.com.galnevan.ydpt.home.cordova.plugins;

public class NavBarListenerManger {

    private static NavBarListenerManger navBarListenerManger;

    private OnNavBarListener onNavBarListener;


    public static synchronized NavBarListenerManger getInstance() {
        if (navBarListenerManger == null) {
            navBarListenerManger = new NavBarListenerManger();
        }
        return navBarListenerManger;
    }

    public void setOnNavBarListener(OnNavBarListener onNavBarListener) {
        this.onNavBarListener = onNavBarListener;
    }

    public OnNavBarListener getOnNavBarListener() {
        return onNavBarListener;
    }
}
