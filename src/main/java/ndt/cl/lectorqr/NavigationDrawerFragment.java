/*
 * Fragment that supplies the drawer's content view. setUpDrawer wires the host's DrawerLayout to
 * its Toolbar, so the fragment must already be attached, because getActivity() is used.
 */
package ndt.cl.lectorqr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NavigationDrawerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    /**
     * Joins the drawer to the toolbar: its toggle opens and closes the drawer.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Puts the toolbar icon in the drawer's current open or closed state; until the drawer
        // first moves, the button could otherwise show the wrong icon.
        drawerToggle.syncState();
    }
}
