package navigationDrawer;

/**
 * Receives the adapter row of a tapped item. The drawer fragment maps that row to a menu id.
 */
public interface NavigationDrawerListener {

    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);

}
