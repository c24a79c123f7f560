/*
 * Hook the drawer fragment calls when the drawer has finished opening.
 */
package navigationDrawer;

public interface NavigationDrawerCallbacks {

    public abstract void onDrawerOpened();
}
