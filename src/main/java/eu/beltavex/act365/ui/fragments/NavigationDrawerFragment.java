/*
 * Builds a navigation drawer with four selectable entries and reports the chosen index to the host
 * activity. The host must implement NavigationDrawerCallbacks, and must also be a MenuActivity for
 * setUp and the action bar helpers. The selected index lives in currentSelectedPosition; it is
 * saved in the instance state and restored in onCreate. Each selection closes the drawer, notifies
 * the callback and recolours the entries. The activity must call setUp with the drawer container's
 * id and the DrawerLayout; onConfigurationChanged and onOptionsItemSelected use drawerToggle,
 * which exists only after that.
 */
package eu.beltavex.act365.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import eu.beltavex.act365.R;
import eu.beltavex.act365.ui.activities.MenuActivity;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key for the selected index. onSaveInstanceState writes it and onCreate reads it.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * The host activity. It is cast in onAttach and cleared in onDetach, and selectItem skips the
     * callback while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    /**
     * The drawer's own view, found by id in setUp. isDrawerOpen and closeDrawer both act on it.
     */
    private View fragmentContainer;

    /**
     * Index, from 0 to 3, of the selected entry.
     */
    private int currentSelectedPosition = 0;

    /**
     * The rows, icons and labels of the four entries share the same index. They are filled in
     * onCreateView.
     */
    private RelativeLayout selection0;
    private RelativeLayout selection1;
    private RelativeLayout selection2;
    private RelativeLayout selection3;

    private ImageView image0;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    private TextView tvItem0;
    private TextView tvItem1;
    private TextView tvItem2;
    private TextView tvItem3;

    public NavigationDrawerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the fragment is recreated, the saved index is restored; on a first start it stays
        // 0.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // This runs before onCreateView, so image0 is still null and setSelectedColor does nothing
        // yet. drawerLayout is also unset, but the callback is told, since onAttach has already
        // run.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment add items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.drawer_main, container, false);

        image0 = (ImageView) rootView.findViewById(R.id.image_pick_item_0);
        image1 = (ImageView) rootView.findViewById(R.id.image_pick_item_1);
        image2 = (ImageView) rootView.findViewById(R.id.image_pick_item_2);
        image3 = (ImageView) rootView.findViewById(R.id.image_pick_item_3);

        tvItem0 = (TextView) rootView.findViewById(R.id.text_pick_item_0);
        tvItem1 = (TextView) rootView.findViewById(R.id.text_pick_item_1);
        tvItem2 = (TextView) rootView.findViewById(R.id.text_pick_item_2);
        tvItem3 = (TextView) rootView.findViewById(R.id.text_pick_item_3);

        selection0 = (RelativeLayout) rootView.findViewById(R.id.selection_0);
        selection1 = (RelativeLayout) rootView.findViewById(R.id.selection_1);
        selection2 = (RelativeLayout) rootView.findViewById(R.id.selection_2);
        selection3 = (RelativeLayout) rootView.findViewById(R.id.selection_3);

        // One listener serves all four rows and maps each row's id to its index.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.selection_0){
                    selectItem(0);
                } else if(v.getId() == R.id.selection_1){
                    selectItem(1);
                } else if(v.getId() == R.id.selection_2){
                    selectItem(2);
                } else if(v.getId() == R.id.selection_3){
                    selectItem(3);
                }
            }
        };

        selection0.setOnClickListener(clickListener);
        selection1.setOnClickListener(clickListener);
        selection2.setOnClickListener(clickListener);
        selection3.setOnClickListener(clickListener);

        // Highlights the selection restored in onCreate, entry 0 on a first start.
        setSelectedColor(currentSelectedPosition);
        return rootView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainer);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId names the drawer's container in the activity's layout, which must already be
        // inflated.
        fragmentContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Links the drawer to the toolbar's home button. The two strings describe the open and
        // closed states for accessibility.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                getToolbar(),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
            }
        };

        // syncState is posted so that it runs after the drawer has been laid out and its open or
        // closed state has settled.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // The toggle receives drawer events so that its icon stays in step with the drawer.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Records the index, closes the drawer if it is set up, tells the activity, then recolours the
     * entries. Each step checks its own dependency, so this can run before the views or the drawer
     * exist.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainer);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        setSelectedColor(position);
    }

    private void setSelectedColor(int position){
        // Nothing is recoloured before the views exist, or when position is 3. In that case the
        // previous highlight stays. Otherwise every icon and label is reset to white, and entry 0,
        // 1 or 2 turns to the accent colour.
        if(image0 != null && position != 3) {
            image0.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            image1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            image2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            image3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

            tvItem0.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvItem1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvItem2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            tvItem3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            switch (position) {
                case 0:
                    image0.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    tvItem0.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    break;
                case 1:
                    image1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    tvItem1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    break;
                case 2:
                    image2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    tvItem2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement NavigationDrawerCallbacks. If it does not, attaching fails
            // with this message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later selections are not reported to an activity that is no longer
        // attached.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the same highlighted entry after the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the toggle, so drawerToggle must already exist from
        // setUp.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu and app title are added only while the drawer is open.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a press on the home button and opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // action_example only shows a short toast.
        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        // Shows the app name as the title while the drawer is open.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        // The host must be a MenuActivity to supply its support action bar.
        return ((MenuActivity) getActivity()).getSupportActionBar();
    }

    private Toolbar getToolbar(){
        // Reads the toolbar field of the MenuActivity host and hands it to the drawer toggle in
        // setUp.
        return ((MenuActivity) getActivity()).toolbar;
    }

    /**
     * The host activity implements this to react when an entry is chosen. position is the entry
     * index, from 0 to 3.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
