/*
 * Shows one site's name and owning customer, with tiles that open that site's doors, cameras,
 * cardholders, events, muster list and controller-adding screen. The site comes from the siteId
 * extra, looked up in Globals.sites, and its customer from Globals.customers by the site's
 * customer ID. This setup runs in onCreate when data is available, and otherwise in
 * finishedLogging. Each tile and the add box pass through goToPage, which forwards the site ID,
 * while checkPermissions disables and dims the ones the user may not use.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

public class SiteActivity extends BaseActivity {

    /**
     * Both stay null when the extra is missing, negative or unmatched. The names then show blank
     * and goToPage does nothing.
     */
    private Site selectedSite;
    private Customer selectedCustomer;
    /**
     * Intent extra keys and values handed to the screens this one opens.
     */
    private static final String TEL = "tel:";
    private static final String FROM = "From";
    private static final String SINGLE_SITE = "singleSite";
    private static final String SITE_ID = "siteId";

    @BindView(R.id.show_sites)
    LinearLayout showSites;

    @BindView(R.id.text_view_site_name)
    TextView siteName;

    @BindView(R.id.text_view_customer_name)
    TextView customerName;

    @BindView(R.id.image_view_location)
    ImageView sitePin;

    @BindView(R.id.image_view_phone)
    ImageView siteCall;

    @BindView(R.id.image_view_back)
    ImageView backButton;

    @BindView(R.id.image_view_add_box)
    ImageView addBox;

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

    @Override
    public void finishedLogging() {
        super.finishedLogging();
        // Runs the setup that onCreate skipped because data was not yet available.
        setupSite();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        ButterKnife.bind(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (dataAvailable()) {
            setupSite();
        }
    }

    private void setupSite() {
        if (getIntent().hasExtra(SITE_ID)) {
            int siteId = getIntent().getIntExtra(SITE_ID, -1);
            if (siteId >= 0) {
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        // Setting i to the size ends the search at the first match.
                        i = Globals.sites.size();
                    }
                }
                // When no site matched, no customer is looked up.
                for (int i = 0; selectedSite != null && i < Globals.customers.size(); i++) {
                    // Compared by intValue, so two Integer IDs are matched by value.
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
            }
        }
        showSites.setVisibility(View.GONE);

        // One listener serves all five tiles; goToPage tells them apart by view ID.
        View.OnClickListener rlClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPage(view);
            }
        };

        doors.setOnClickListener(rlClick);
        cameras.setOnClickListener(rlClick);
        manage.setOnClickListener(rlClick);
        events.setOnClickListener(rlClick);
        muster.setOnClickListener(rlClick);

        if (selectedSite != null) {
            siteName.setText(selectedSite.getName());
            // The pin needs an address with both coordinates non-null and non-zero, so a site with
            // a latitude or longitude of exactly 0 gets no pin. The null checks come before the !=
            // 0 tests, which unbox the coordinates and would throw on null.
            if (selectedSite.getAddress() != null && selectedSite.getAddress().getLatitude() != null && selectedSite.getAddress().getLongitude() != null
                    && selectedSite.getAddress().getLatitude() != 0 && selectedSite.getAddress().getLongitude() != 0) {
                sitePin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent showSiteMap = new Intent(SiteActivity.this, SiteMapActivity.class);
                        // The map screen receives the single-site marker and this site's ID.
                        showSiteMap.putExtra(FROM, SINGLE_SITE);
                        showSiteMap.putExtra(SITE_ID, selectedSite.getID());
                        startActivity(showSiteMap);
                    }
                });
            } else {
                sitePin.setVisibility(View.GONE);
            }
        } else {
            siteName.setText("");
            // With no site there is no map to link to.
            sitePin.setVisibility(View.GONE);
        }
        if (selectedCustomer != null) {
            customerName.setText(selectedCustomer.getName());
            // Needs a contact with a phone number. The number is read again at click time and
            // opened in the dialer, not called directly.
            if (selectedCustomer.getContact() != null && selectedCustomer.getContact().getPhone() != null) {
                siteCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phoneNumber = selectedCustomer.getContact().getPhone();
                        Intent phoneDial = new Intent(Intent.ACTION_DIAL, Uri.parse(TEL + phoneNumber));
                        startActivity(phoneDial);
                    }
                });
            } else {
                siteCall.setVisibility(View.GONE);
            }
        } else {
            customerName.setText("");
        }

        // The add box also goes through goToPage, which opens the controller screen for this site.
        addBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPage(view);
            }
        });
        checkPermissions();
    }

    /**
     * Each tile needs READ permission on its resource; without it the tile is disabled and made
     * half transparent. The add box needs CREATE on DOOR. A disabled view delivers no touch
     * clicks, so goToPage is not reached from it.
     */
    public void checkPermissions() {

        if (!Tools.checkPermission(this, "DOOR", "READ")) {
            doors.setEnabled(false);
            doors.setAlpha(0.5f);
        }
        if (!Tools.checkPermission(this, "MUSTER", "READ")) {
            muster.setEnabled(false);
            muster.setAlpha(0.5f);
        }
        if (!Tools.checkPermission(this, "CAMERA", "READ")) {
            cameras.setEnabled(false);
            cameras.setAlpha(0.5f);
        }
        if (!Tools.checkPermission(this, "LOGEVENT", "READ")) {
            events.setEnabled(false);
            events.setAlpha(0.5f);
        }
        if (!Tools.checkPermission(this, "CARDHOLDER", "READ")) {
            manage.setEnabled(false);
            manage.setAlpha(0.5f);
        }
        if (!Tools.checkPermission(this, "DOOR", "CREATE")) {
            addBox.setEnabled(false);
            // Alpha 0 makes the add box invisible while it keeps its place in the layout.
            addBox.setAlpha(0);
        }
    }

    /**
     * Picks the target screen by comparing the clicked view's ID, and passes the site ID on.
     * Does nothing while no site is selected.
     */
    private void goToPage(View view) {
        if (selectedSite == null) {
            return;
        }
        // Each branch starts a different screen with the same SITE_ID extra; a view that matches
        // none of them is ignored.
        if (view.getId() == doors.getId()) {
            Intent openDoorList = new Intent(this, DoorListActivity.class);
            openDoorList.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openDoorList);

        } else if (view.getId() == cameras.getId()) {
            Intent openCameras = new Intent(this, VideoActivity.class);
            openCameras.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openCameras);

        } else if (view.getId() == manage.getId()) {
            Intent openCardholders = new Intent(this, CardHoldersActivity.class);
            openCardholders.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openCardholders);

        } else if (view.getId() == events.getId()) {
            Intent openSiteEvents = new Intent(this, SiteEventsActivity.class);
            openSiteEvents.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openSiteEvents);

        } else if (view.getId() == muster.getId()) {
            Intent openMuster = new Intent(this, MusterActivity.class);
            openMuster.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openMuster);

        } else if (view.getId() == addBox.getId()) {
            Intent openAddController = new Intent(this, AddController.class);
            openAddController.putExtra(SITE_ID, selectedSite.getID());
            startActivity(openAddController);
        }
    }
}
