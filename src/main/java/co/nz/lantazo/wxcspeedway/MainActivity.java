/*
 * Runs the main screen, where one container holds one section fragment at a time, chosen by a
 * position number. The options menu builds one item per entry of the menu_items array and uses the
 * entry's index as the item id, so a menu click maps straight onto displayView's positions.
 * SplashActivity sets the static username and password before this screen opens, and sections such
 * as RSSItemFragment read them for their requests.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts the sections in one container; the options menu and the Home buttons switch between them
 * through displayView.
 */
public class MainActivity extends Activity {

    /**
     * The signed-in user's credentials, sent with every request.
     */
    public static String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Home is added only on a fresh start. After a recreation the fragment manager restores
        // the section that was showing, and adding Home again would replace it.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] menuItems = getResources().getStringArray(R.array.menu_items);
        // Menu order and id both equal the array index, so the array's order must match the
        // positions in displayView.
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        displayView(item.getItemId());
        return true;
    }

    /**
     * Positions 0 to 7 show a section in the container, 8 and 9 open a screen, 10 the change of
     * password.
     */
    public void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new LiveFragment();
                Bundle bundle = new Bundle();
                // Position 1 opens LiveFragment with websocket set to false, while position 5 uses
                // the separate LiveSocketFragment.
                bundle.putBoolean("websocket", false);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new EventFragment();
                break;
            case 3:
                fragment = new CalendarItemFragment();
                break;
            case 4:
                fragment = new RSSItemFragment();
                break;
            case 5:
                fragment = new LiveSocketFragment();
                break;
            case 6:
                fragment = new VideoItemFragment();
                break;
            case 7:
                fragment = new MarketingFragment();
                break;
            case 8:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 9:
                startActivity(new Intent(this, TCActivity.class));
                break;
            case 10:
                // The dialog gets the current credentials, and the tag lets it be found again
                // through the fragment manager.
                ChangePasswordFragment.newInstance(username, password).show(getFragmentManager(), "ChangePasswordFragment");
                break;
        }

        // fragment is null for positions 8 to 10 and for any unknown position, so the current
        // section stays.
        if (fragment != null) {
            // replace removes whatever section was there. Nothing is added to the back stack, so
            // Back leaves the activity rather than returning to the previous section.
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }
}
