// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle under the name the app's shrunk build
// uses; it is the served toggle, with the drawer callbacks also reachable as a/b/c.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class b_2 extends ActionBarDrawerToggle {

    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        a(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        b(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        c(newState);
    }

    /** onDrawerOpened(View) */
    public void a(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    /** onDrawerClosed(View) */
    public void b(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    /** onDrawerStateChanged(int) */
    public void c(int newState) {
        super.onDrawerStateChanged(newState);
    }

    /** onOptionsItemSelected(MenuItem) */
    public boolean f(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /** syncState() */
    public void i() {
        syncState();
    }
}
