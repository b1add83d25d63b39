/*
 * Builds the site dashboard screen from the shared lists in Globals and routes taps on its tiles
 * to other activities. In onCreateView, when exactly one site exists, it selects that site and its
 * customer, hides the site picker and locks the MenuActivity right drawer; otherwise it leaves the
 * picker open. It then fills the site and customer labels and shows the map pin and call icon only
 * when the data for them exists. Taps on the five tiles go through goToPage, which starts an
 * activity with a site ID extra, or a customer ID extra when no site is set. setSelectedSite
 * switches the site later and uses the bound views, so it needs onCreateView to have run first.
 */
package eu.beltavex.act365.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.ui.activities.CardHoldersActivity;
import eu.beltavex.act365.ui.activities.DoorListActivity;
import eu.beltavex.act365.ui.activities.MenuActivity;
import eu.beltavex.act365.ui.activities.MusterActivity;
import eu.beltavex.act365.ui.activities.SiteEventsActivity;
import eu.beltavex.act365.ui.activities.SiteMapActivity;
import eu.beltavex.act365.ui.activities.VideoActivity;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

/**
 * @description Site fragment
 */

public class SiteFragment extends Fragment {

    /**
     * Inflated layout, kept for the fragment's life.
     */
    private View rootView;

    /**
     * The five tile layouts share one click listener, and goToPage tells them apart by view ID.
     */
    @BindView(R.id.rl_doors)
    RelativeLayout doors;

    @BindView(R.id.rl_cameras)
    RelativeLayout cameras;

    @BindView(R.id.rl_manage_cardholders)
    RelativeLayout manage;

    @BindView(R.id.rl_recent_events)
    RelativeLayout events;

    @BindView(R.id.rl_muster)
    RelativeLayout muster;

    @BindView(R.id.text_view_site_name)
    TextView siteName;

    @BindView(R.id.text_view_customer_name)
    TextView customerName;

    @BindView(R.id.image_view_location)
    ImageView sitePin;

    @BindView(R.id.image_view_phone)
    ImageView siteCall;

    @BindView(R.id.show_sites)
    LinearLayout showSites;

    @BindView(R.id.image_view_add_box)
    ImageView addBox;

    @BindView(R.id.image_view_back)
    ImageView backButton;

    /**
     * Null means no specific site is chosen; set here when only one site exists, or by
     * setSelectedSite.
     */
    public Site selectedSite;
    /**
     * Drives the customer label and the dial icon, and supplies the CUSTOMER_ID extra when no site
     * is selected.
     */
    private Customer selectedCustomer;

    /**
     * Compared with the current user's service user type to choose the "all sites" label.
     */
    private static final String CUSTOMER = "Customer";

    /**
     * Extra keys for the started activities.
     */
    private static final String SITE_ID = "siteId";
    private static final String CUSTOMER_ID = "customerId";

    private static final String FROM = "From";
    private static final String SINGLE_SITE = "singleSite";
    private static final String TEL = "tel:";

    /**
     * @description Get fragment instance
     */
    public static SiteFragment newInstance() {
        // No arguments bundle is attached; all state comes from Globals or setSelectedSite.
        SiteFragment fragment = new SiteFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_site, container, false);
        // Must run before any bound field is used; it fills them through SiteFragment_ViewBinding.
        ButterKnife.bind(this, rootView);

        // Back, add, call and the pin are hidden by default; the call icon and the pin are only
        // shown, with a listener, further down when a phone number or a site location exists.
        backButton.setVisibility(View.GONE);
        addBox.setVisibility(View.GONE);
        siteCall.setVisibility(View.GONE);
        sitePin.setVisibility(View.GONE);

        // A null list or any count other than one takes the else branch and leaves no site
        // selected.
        if ((Globals.sites != null) && (Globals.sites.size() == 1)) {
            selectedSite = Globals.sites.get(0);
            for (int i = 0; i < Globals.customers.size(); i++) {
                // Comparing intValue() checks the numbers, so two separate boxed objects both
                // holding 7 still match.
                if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                    selectedCustomer = Globals.customers.get(i);
                    // Setting i to the size ends the loop at the first match; with no match,
                    // selectedCustomer stays null.
                    i = Globals.customers.size();
                }
            }
            showSites.setVisibility(View.GONE);

            ((MenuActivity) getActivity()).setLockRightDrawer(true);
        } else {
            showSites.setVisibility(View.VISIBLE);

            ((MenuActivity) getActivity()).setLockRightDrawer(false);
        }

        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPage(view);
            }
        };

        doors.setOnClickListener(onButtonClick);
        cameras.setOnClickListener(onButtonClick);
        manage.setOnClickListener(onButtonClick);
        events.setOnClickListener(onButtonClick);
        muster.setOnClickListener(onButtonClick);

        // Opens the MenuActivity right drawer so the user can pick a site.
        showSites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity) getActivity()).showRightDrawer();
            }
        });

        if (selectedSite != null) {
            siteName.setText(selectedSite.getName());
            // A zero coordinate counts as no location, so latitude 51.5 with longitude 0 hides the
            // pin.
            if ((selectedSite.getAddress() == null) ||
                    (selectedSite.getAddress().getLatitude() == null) ||
                    (selectedSite.getAddress().getLongitude() == null) ||
                    (selectedSite.getAddress().getLatitude() == 0) ||
                    (selectedSite.getAddress().getLongitude() == 0)) {
                sitePin.setVisibility(View.GONE);
            } else {
                sitePin.setVisibility(View.VISIBLE);
                sitePin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent singleMapIntent = new Intent(getActivity(), SiteMapActivity.class);
                        singleMapIntent.putExtra(FROM, SINGLE_SITE);
                        // selectedSite is read when the pin is tapped, not when the listener is
                        // made.
                        singleMapIntent.putExtra(SITE_ID, selectedSite.getID());

                        startActivity(singleMapIntent);

                    }
                });
            }
        } else {
            // With no site selected, customer users see the "all sites" label and other user types
            // see an empty name; there is no map pin.
            sitePin.setVisibility(View.GONE);
            // With no current user, the site label is left as it is.
            if (Globals.currentUser != null) {
                if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                    siteName.setText(R.string.all_sites);
                } else {
                    siteName.setText("");
                }
            }
        }

        if (selectedCustomer != null) {
            customerName.setText(selectedCustomer.getName());
            // Only a null phone hides the icon; an empty phone string still shows it.
            if ((selectedCustomer.getContact() == null) || (selectedCustomer.getContact().getPhone() == null)) {
                siteCall.setVisibility(View.GONE);
            } else {
                siteCall.setVisibility(View.VISIBLE);
                siteCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = selectedCustomer.getContact().getPhone();
                        // ACTION_DIAL opens the dialer with the number filled in from a tel: URI
                        // and does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(TEL + phone));

                        startActivity(intent);
                    }
                });
            }
        } else {
            if (Globals.currentUser != null) {
                if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                    // A customer user with no matched customer gets the first customer, so
                    // goToPage can still send a CUSTOMER_ID.
                    if (Globals.customers.size() > 0) {
                        customerName.setText(Globals.customers.get(0).getName());
                        selectedCustomer = Globals.customers.get(0);
                    }
                } else {
                    customerName.setText("");
                }
            }
        }

        return rootView;
    }

    /**
     * @description Handle navigating to appropriate intents.
     * Sending the site id and customer id as extras.
     */
    private void goToPage(View view) {
        // Stays null if the tapped view matches none of the tiles.
        Intent nextScreen = null;
        if (view.getId() == doors.getId()) {
            nextScreen = new Intent(getActivity(), DoorListActivity.class);
        } else if (view.getId() == cameras.getId()) {
            nextScreen = new Intent(getActivity(), VideoActivity.class);
        } else if (view.getId() == manage.getId()) {
            nextScreen = new Intent(getActivity(), CardHoldersActivity.class);
        } else if (view.getId() == events.getId()) {
            nextScreen = new Intent(getActivity(), SiteEventsActivity.class);
        } else if (view.getId() == muster.getId()) {
            // Muster needs one specific site; a null site or site ID 0 shows an error, and nothing
            // is started.
            if ((selectedSite == null) || (selectedSite.getID().intValue() == 0)) {
                Tools.displayError(getActivity(), getString(R.string.please_select_a_specific_site_before_using_muster_report));
                return;
            }
            nextScreen = new Intent(getActivity(), MusterActivity.class);
        }

        if (nextScreen != null) {
            // A site ID is sent when a site is selected, otherwise the customer ID is sent; with
            // neither, the user is asked to pick a site and nothing is started.
            if (selectedSite != null) {
                nextScreen.putExtra(SITE_ID, selectedSite.getID());
            } else if (selectedCustomer != null) {
                nextScreen.putExtra(CUSTOMER_ID, selectedCustomer.getID());
            } else {
                Tools.displayError(getActivity(), getString(R.string.select_site));
                return;
            }
        }

        startActivity(nextScreen);
    }

    /**
     * Updates only the site label and the pin; the customer label and selectedCustomer keep their
     * values.
     */
    public void setSelectedSite(Site site) {
        selectedSite = site;
        if (site != null) {
            siteName.setText(selectedSite.getName());
            // Same location test as in onCreateView: a null address, a null coordinate or a zero
            // coordinate hides the pin.
            if ((selectedSite.getAddress() == null) ||
                    (selectedSite.getAddress().getLatitude() == null) ||
                    (selectedSite.getAddress().getLongitude() == null) ||
                    (selectedSite.getAddress().getLatitude() == 0) ||
                    (selectedSite.getAddress().getLongitude() == 0)) {
                sitePin.setVisibility(View.GONE);
            } else {
                sitePin.setVisibility(View.VISIBLE);
                sitePin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent singleMapIntent = new Intent(getActivity(), SiteMapActivity.class);
                        singleMapIntent.putExtra(FROM, SINGLE_SITE);
                        singleMapIntent.putExtra(SITE_ID, selectedSite.getID());

                        startActivity(singleMapIntent);

                    }
                });
            }
        } else {
            // All sites have no map pin.
            sitePin.setVisibility(View.GONE);
            // Reads currentUser directly, with no null check on it.
            if (Globals.currentUser.getServiceUserType().equals(CUSTOMER)) {
                siteName.setText(R.string.all_sites);
            } else {
                siteName.setText("");
            }
        }
    }
}
