/*
 * Hosts the main screen after login: a toolbar, a left navigation drawer and a right drawer that
 * lists sites, around a container whose fragment changes with the chosen page. Drawer setup waits
 * until dataAvailable() reports true, either in onCreate or later from finishedLogging, and it
 * replays the page held in currentPosition. gotoPage swaps the fragment and recolours the toolbar
 * on each navigation. Site rows in the right drawer push the picked site into the SiteFragment in
 * the container. Notification intents, at launch or through onNewIntent, offer to open the named
 * site in SiteActivity, but only for users whose type is not Customer.
 */
package eu.beltavex.act365.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.fragments.AccountFragment;
import eu.beltavex.act365.ui.fragments.InstallerMenuFragment;
import eu.beltavex.act365.ui.fragments.NavigationDrawerFragment;
import eu.beltavex.act365.ui.fragments.SiteFragment;
import eu.beltavex.act365.ui.fragments.WebFragment;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

/**
 * Receives page picks from NavigationDrawerFragment through onNavigationDrawerItemSelected, which
 * routes them to gotoPage.
 */
public class MenuActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar_text)
    TextView toolbarText;
    @BindView(R.id.frame)
    RelativeLayout content;
    @BindView(R.id.right_drawer)
    RelativeLayout rightDrawer;
    @BindView(R.id.right_list)
    ListView rightList;
    /**
     * Row picked in the right drawer: 0 is the all-sites row, and row n stands for Globals.sites
     * index n - 1.
     */
    public int rightListSelectedPosition = 0;
    private RightListAdapter rightListAdapter;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Created in setUpDrawer and added as a drawer listener, so it stays null until the drawer has
     * been set up.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Used to store the last screen title. For use in {@link #onSectionAttached(int)}.
     */
    private CharSequence mTitle;

    /**
     * Kept across page changes so the same instance is reused and can receive location updates
     * from onLocationReceived.
     */
    private InstallerMenuFragment installerFragment;

    /**
     * Page index last asked for: 0 home, 1 account, 2 web, 3 log-out prompt. setUpDrawer replays
     * it, onBackPressed returns to 0 from any higher value, and onCreateOptionsMenu checks it.
     */
    private int currentPosition = 0;

    private static final String SINGLE_SITE = "singleSite";

    /**
     * Intent extra keys shared between notification intents and the intents started for
     * SiteActivity and SiteMapActivity.
     */
    private static final String FROM = "From";
    private static final String SITE_ID = "siteId";
    private static final String MESSAGE = "message";
    /**
     * Compared against getServiceUserType() to split customer flows from installer flows.
     */
    private static final String CUSTOMER = "Customer";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the activity's intent, so a recreation asks about this alert, not an older one.
        setIntent(intent);
        // Lets a notification that arrives while this activity is already running raise the same
        // prompt as one received at launch.
        notificationHandler(intent);

    }

    /**
     * Does nothing unless the intent carries SITE_ID. Otherwise it shows the MESSAGE text followed
     * by a go-to-site question. On yes, a non-customer who has the site in Globals.sites is sent
     * to SiteActivity with the site and message. A non-customer without it gets a no-access
     * message, and a customer gets no response at all.
     */
    public void notificationHandler(Intent intent){
        if(intent.hasExtra(SITE_ID)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(intent.getStringExtra(MESSAGE)+ getString(R.string.like_to_go_to_site));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean found = false;
                        if (!Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                            // The push service stores the site ID as an int; -1 means none was given.
                            int siteToFind = intent.getIntExtra(SITE_ID, -1);
                            if (siteToFind > -1) {
                                for (int i = 0; i < Globals.sites.size(); i++) {
                                    if (siteToFind == Globals.sites.get(i).getID()) {
                                        log.i("Has access to this site");
                                        Intent siteIntent = new Intent(MenuActivity.this, SiteActivity.class);
                                        siteIntent.putExtra(FROM, SINGLE_SITE);
                                        siteIntent.putExtra(SITE_ID, siteToFind);
                                        siteIntent.putExtra(MESSAGE, intent.getStringExtra(MESSAGE));
                                        startActivity(siteIntent);
                                        found = true;
                                        // Pushes i to the loop limit so the search stops at the
                                        // first matching site and only one SiteActivity is
                                        // started.
                                        i = Globals.sites.size();
                                    }
                                }
                                if (!found) {
                                    Tools.displayMessage(1, MenuActivity.this, getString(R.string.no_access_to_site));
                                }
                            }
                        }
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                     dialog.dismiss();
                    }
                });
                // Back may dismiss the dialog, but the next line stops a touch outside it from
                // doing so.
                builder.setCancelable(true);

            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fields must be bound before the toolbar is handed to setSupportActionBar and before any
        // drawer code touches the views.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle("");

        // When data is not ready yet, setUpDrawer runs later from finishedLogging instead.
        if (dataAvailable()) {
            setUpDrawer();
        }
    }


    /**
     * Must run after ButterKnife binding because it uses the drawer layout, toolbar and content
     * views. It also sets mTitle and shows the page in currentPosition. It then fills the right
     * drawer and handles the launch intent, so it runs once per data-ready point.
     */
    public void setUpDrawer() {
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                mDrawerLayout);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,
                R.string.open, /* "open drawer" description for accessibility */
                R.string.close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Re-syncs the toggle icon with the drawer state after each open and close.
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                syncState();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (drawerView.getId() == R.id.right_drawer) {
                    // A transparent scrim and zero elevation keep the pushed content undimmed and
                    // free of shadow while the right drawer slides.
                    mDrawerLayout.setScrimColor(Color.TRANSPARENT);
                    mDrawerLayout.setDrawerElevation(0);
                    float moveFactor = (rightDrawer.getWidth() * slideOffset);
                    float moveFactor2 = (drawerView.getWidth() * (1 - slideOffset));
                    rightList.setX(-moveFactor2);
                    content.setTranslationX(-moveFactor);
                } else {
                    // The left drawer instead dims the content behind it with the black99 colour.
                    mDrawerLayout.setScrimColor(ContextCompat.getColor(MenuActivity.this, R.color.black99));
                }
            }

        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        getSupportActionBar().setHomeButtonEnabled(true);

        // Makes the toggle icon match whether a drawer was already open when setup ran.
        mDrawerToggle.syncState();
        mTitle = getTitle();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replays the page in currentPosition so a page chosen before data was ready is shown once
        // setup completes. No case handles 3, so that value loads no fragment here.
        switch (currentPosition) {
            case 0:
                if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                    // commitAllowingStateLoss lets the swap run even after the activity state has
                    // been saved, at the cost of the change being lost if that state is restored.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, SiteFragment.newInstance())
                            .commitAllowingStateLoss();
                } else {
                    if (installerFragment == null) {
                        installerFragment = InstallerMenuFragment.newInstance();
                    }
                    // Passes the last known location to the reused fragment before it is shown
                    // again.
                    installerFragment.setLocation(location);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, installerFragment)
                            .commitAllowingStateLoss();
                }
                if(toolbar != null) {
                    Tools.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.white), this);
                    // Guards against an empty or missing menu, because this may run before
                    // onCreateOptionsMenu has inflated it.
                    if(toolbar.getMenu() != null){
                        if(toolbar.getMenu().size() > 0) {
                            toolbar.getMenu().getItem(0).setVisible(false);
                        }
                    }
                    toolbarText.setTextColor(Color.BLACK);
                }
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AccountFragment.newInstance())
                        .commitAllowingStateLoss();
                if(toolbar != null) {
                    Tools.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.colorPrimary), this);
                    toolbar.getMenu().getItem(0).setVisible(false);
                    toolbarText.setTextColor(Color.BLACK);
                }
                break;
            case 2:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new WebFragment())
                        .commitAllowingStateLoss();
                if(toolbar != null) {
                    Tools.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.colorPrimary), this);
                    toolbar.getMenu().getItem(0).setVisible(false);
                    toolbarText.setTextColor(Color.BLACK);
                }
                break;
        }

        // The adapter is attached first, and the launch intent is handled last so its dialog
        // appears over a fully built screen.
        setUpRightDrawer();
        notificationHandler(getIntent());


    }

    public void setUpRightDrawer() {
        // The adapter takes its rows from Globals.sites, so no list is passed in here.
        rightListAdapter = new RightListAdapter(this, R.layout.list_item_right_drawer);
        rightList.setAdapter(rightListAdapter);
    }

    @Override
    public void finishedLogging() {
        super.finishedLogging();
        setUpDrawer();
    }

    public void createOptions(Menu menu) {

    }

    public void setPinVisable(boolean visible) {
            toolbar.getMenu().getItem(0).setVisible(visible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item 0 is the one whose visibility the branches below set. For a customer with
        // exactly one site, it depends on that site having non-null, non-zero coordinates; for
        // other users, on there being at least one site.
        getMenuInflater().inflate(R.menu.installer, menu);
        if(currentPosition == 0) {
            if(Globals.currentUser != null && Globals.sites != null && Globals.currentUser.getServiceUserType().equals(CUSTOMER) && Globals.sites.size() == 1){
                Site site = Globals.sites.get(0);
                menu.getItem(0).setVisible(site.getAddress() != null && site.getAddress().getLatitude() != null && site.getAddress().getLongitude()!= null && site.getAddress().getLatitude() != 0 && site.getAddress().getLongitude() !=0);
            } else {
                menu.getItem(0).setVisible(Globals.currentUser != null && Globals.sites != null && !Globals.currentUser.getServiceUserType().equals(CUSTOMER) && Globals.sites.size() > 0);
            }

        } else {
            menu.getItem(0).setVisible(false);
        }
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For customers, the container must hold a SiteFragment with a non-null selectedSite,
        // because its ID is read without checks to open the map on that single site. Other users
        // open the map with no extras.
        if (item.getItemId() == R.id.action_show_map) {
            Intent intent = new Intent(this, SiteMapActivity.class);
            if(Globals.currentUser != null && Globals.currentUser.getServiceUserType().equals(CUSTOMER)){
                intent.putExtra(FROM, SINGLE_SITE);
                SiteFragment siteFragment = (SiteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                intent.putExtra(SITE_ID, siteFragment.selectedSite.getID());
            }

            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * In landscape the right drawer is locked shut so it cannot be swiped open; otherwise swiping
     * is allowed again.
     */
    public void setLockRightDrawer(boolean isLandscape) {
        if (isLandscape) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        gotoPage(position);
    }

    /**
     * Stores the position even when data is not ready, so a later setUpDrawer can show that page.
     * Position 3 shows only a log-out prompt and leaves the current fragment in place. Any unknown
     * position builds a fresh home fragment rather than reusing installerFragment.
     */
    public void gotoPage(int position) {
        currentPosition = position;
        if (dataAvailable()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            switch (position) {
                case 0:
                    if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, SiteFragment.newInstance())
                                .commitAllowingStateLoss();
                    } else {
                        if (installerFragment == null) {
                            installerFragment = InstallerMenuFragment.newInstance();
                        }
                        installerFragment.setLocation(location);
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, installerFragment)
                                .commitAllowingStateLoss();
                    }
                    if(toolbar != null) {
                        Tools.colorizeToolbar(toolbar, Color.WHITE, this);
                        toolbar.getMenu().getItem(0).setVisible(false);
                        toolbarText.setTextColor(Color.WHITE);
                    }
                    break;
                case 1:
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, AccountFragment.newInstance())
                            .commitAllowingStateLoss();
                    if(toolbar != null) {
                        Tools.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.colorPrimary), this);
                        toolbar.getMenu().getItem(0).setVisible(false);
                        toolbarText.setTextColor(Color.BLACK);
                    }
                    break;
                case 2:
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new WebFragment())
                            .commitAllowingStateLoss();
                    if(toolbar != null) {
                        Tools.colorizeToolbar(toolbar, ContextCompat.getColor(this, R.color.colorPrimary), this);
                        toolbar.getMenu().getItem(0).setVisible(false);
                        toolbarText.setTextColor(Color.BLACK);
                    }
                    break;
                case 3:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
                    builder.setTitle(getString(R.string.log_out));
                    builder.setMessage(getString(R.string.log_out_now));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the remember flag and the logged-in state before opening the
                            // login screen. finish() then removes this activity, so back cannot
                            // return to it.
                            Tools.saveBoolean(MenuActivity.this, "remember", false);
                            Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                            Globals.loggedIn = false;
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                    break;
                default:
                    if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, SiteFragment.newInstance())
                                .commitAllowingStateLoss();
                    } else {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, InstallerMenuFragment.newInstance())
                                .commitAllowingStateLoss();
                    }
                    if(toolbar != null) {
                        Tools.colorizeToolbar(toolbar, Color.WHITE, this);
                        toolbar.getMenu().getItem(0).setVisible(false);
                        toolbarText.setTextColor(Color.WHITE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open right drawer first, then the left one, then returns to the home
        // page, and only leaves the activity from home with both drawers closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (currentPosition > 0) {
            gotoPage(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps section numbers 1 to 4 to their titles. Any other number keeps the previous mTitle,
     * which is then set on the action bar again.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                break;
        }
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Toggles the right drawer, closing it when open and opening it otherwise.
     */
    public void showRightDrawer() {
        if (mDrawerLayout.isDrawerOpen(rightDrawer)) {
            mDrawerLayout.closeDrawer(rightDrawer);
        } else {
            mDrawerLayout.openDrawer(rightDrawer);
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // Stores the location before forwarding it so a later setUpDrawer or gotoPage hands the
        // same value to installerFragment.
        this.location = location;
        if(installerFragment !=null) {
            installerFragment.setLocation(location);
        }
        super.onLocationReceived(location);
    }

    /**
     * Draws rows straight from Globals.sites rather than from ArrayAdapter's own list. Row 0 is an
     * all-sites entry, and every later row is shifted by one. With 3 sites there are 4 rows, and
     * row 2 shows Globals.sites.get(1).
     */
    private class RightListAdapter extends ArrayAdapter<Site> {

        public RightListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return (Globals.sites.size() + 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when the list gives no view to recycle, so reused rows must have
                // every field reset below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_right_drawer, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.list_item_name);
            TextView address = (TextView) convertView.findViewById(R.id.list_item_address);
            ImageView check = (ImageView) convertView.findViewById(R.id.list_check);
            RelativeLayout background = (RelativeLayout) convertView.findViewById(R.id.list_background);
            // Only the radio image reacts to taps. Its listener is replaced on every bind, so it
            // always captures this row's current position.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightListSelectedPosition = position;
                    // A site row passes its site to the SiteFragment in the container, and row 0
                    // passes null to mean all sites. Both require the container to hold a
                    // SiteFragment.
                    if (position > 0) {

                        if (Globals.sites.get(position - 1).getAddress() != null && Globals.sites.get(position - 1).getAddress().getLatitude() != 0) {
                            setPinVisable(true);
                        }
                        SiteFragment fragment = (SiteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                        fragment.setSelectedSite(Globals.sites.get(position - 1));
                    } else {
                        setPinVisable(false);
                        SiteFragment fragment = (SiteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                        fragment.setSelectedSite(null);
                    }
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    // Redraws every row so only the newly picked radio shows as selected.
                    notifyDataSetChanged();
                }
            });
            if (rightListSelectedPosition == position) {
                check.setImageResource(R.drawable.radio_circle_selected);
            } else {
                check.setImageResource(R.drawable.radio_circle);
            }
            // Row 0 gets a black background and an empty address; site rows reset to transparent
            // because recycled views may carry row 0's colour.
            if (position == 0) {
                title.setText(R.string.all_sites);
                address.setText("");
                background.setBackgroundColor(ContextCompat.getColor(MenuActivity.this, R.color.black));
            } else {
                Site site = Globals.sites.get(position - 1);
                // Falls back to an empty address when the site has no address or no first line,
                // clearing text left over in a recycled view.
                if(site.getAddress() != null && site.getAddress().getAddressLine1() != null) {
                    address.setText(site.getAddress().getAddressLine1());
                } else {
                    address.setText("");
                }
                background.setBackgroundColor(ContextCompat.getColor(MenuActivity.this, R.color.transparent));
                title.setText(site.getName());
            }

            return convertView;
        }

    }


}
