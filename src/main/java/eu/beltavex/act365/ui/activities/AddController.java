/*
 * A screen for registering a controller by its CUID under a site or customer taken from the
 * launching intent. onCreate binds the views and wires three things: the QR button, which checks
 * camera permission and opens DecoderActivity for a result; the activate button, which validates
 * input and calls ACTClient.addController; and a TextWatcher that formats the CUID into hyphenated
 * groups of four. setUpView resolves selectedSite and selectedCustomer from Globals. It runs in
 * onCreate when dataAvailable() is true and again from finishedLogging. onStart and onStop open
 * and close an App Indexing session on client.
 */
package eu.beltavex.act365.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;

import eu.beltavex.act365.R;
import eu.beltavex.act365.api.ACTClient;
import eu.beltavex.act365.api.models.Customer;
import eu.beltavex.act365.api.models.Site;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;
import eu.beltavex.act365.utils.log;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddController extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.edit_text_name)
    EditText name;

    @BindView(R.id.text_view_activate)
    TextView activate;

    @BindView(R.id.edit_text_cuid)
    EditText cuid;

    @BindView(R.id.toolbar_top_text)
    TextView toolbarTopText;
    @BindView(R.id.toolbar_bottom_text)
    TextView toolbarBottomText;

    @BindView(R.id.tv_name)
    TextView siteName;
    @BindView(R.id.tv_cust_name)
    TextView customerName;

    @BindView(R.id.imageViewQr)
    ImageView QRButton;

    private GoogleApiClient client;
    private static final int QR_REQUEST_CODE = 7645;
    private static final int CAMERA_CODE = 1478;

    private Customer selectedCustomer;
    private Site selectedSite;

    /**
     * Set while afterTextChanged edits the text. Those edits fire the watcher again, and this flag
     * stops the callbacks from acting on their own changes.
     */
    private boolean changing = false;
    /**
     * Filled in by beforeTextChanged and read by afterTextChanged, which sees the text only after
     * the hyphen has already been removed.
     */
    private boolean deletingHyphen;
    private int hyphenStart;
    private boolean deletingBackward;
    private static final char hyphen = '-';


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_controller);
        ButterKnife.bind(this);

        QRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.CAMERA};
                if(EasyPermissions.hasPermissions(AddController.this, perms)) {
                    Intent i = new Intent(AddController.this, DecoderActivity.class);
                    startActivityForResult(i, QR_REQUEST_CODE);
                } else {
                    EasyPermissions.requestPermissions(AddController.this, getString(R.string.camera_and_location_rationale), CAMERA_CODE, perms);
                }
            }
        });

        cuid.setRawInputType(Configuration.KEYBOARD_12KEY);

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity only needs 20 or more characters once hyphens are removed; see
                // isValidCUID.
                if (!isValidCUID()){
                    Tools.displayError(AddController.this, getString(R.string.invalid_cuid));
                    return;
                }

                // Without a customer and a site from setUpView there is nowhere to add the
                // controller.
                if (selectedCustomer == null || selectedSite == null) {
                    Tools.displayError(AddController.this, getString(R.string.unable_to_load_data));
                    return;
                }

                // An empty name defaults to the ACU prefix plus the valid CUID as typed, hyphens
                // included.
                if (name.getText().length() == 0){
                    name.setText("");
                    name.append(getString(R.string.acu) + cuid.getText().toString());
                }

                // The hyphens are stripped before sending.
                ACTClient.addController(AddController.this.location, cuid.getText().toString().replace("-", ""), name.getText().toString(), selectedCustomer.getID(), selectedSite.getID(), true, true, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        log.i(jsonObject.toString());
                        // The server reports its outcome in "Success" and "Message". On failure
                        // the fields are kept so the user can correct them; on success both are
                        // cleared for the next entry.
                        if (!jsonObject.get("Success").getAsBoolean()) {
                            Tools.displayError(AddController.this, jsonObject.get("Message").getAsString());
                            return;
                        }

                        String message = jsonObject.get("Message").getAsString();
                        Tools.displayMessage(AddController.this, message);

                        name.setText("");
                        cuid.setText("");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure also leaves the typed name and CUID in place for a
                        // retry.
                        Tools.displayError(AddController.this, getString(R.string.network_error));
                    }
                });
            }
        });

        cuid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if(changing) {
                    return;
                }

                int selStart = Selection.getSelectionStart(s);
                int selEnd = Selection.getSelectionEnd(s);
                // This matches a single character removed with nothing inserted, where that
                // character is a hyphen and no range is selected. For example, in "ABCD-E" with
                // the cursor at 5, backspace gives start 4 and selStart 5, so deletingBackward is
                // true.
                if(s.length() > 1
                        && count == 1
                        && after == 0
                        && s.charAt(start) == hyphen
                        && selStart == selEnd) {
                    deletingHyphen = true;
                    hyphenStart = start;
                    // Check if the user is deleting forward or backward
                    deletingBackward = selStart == start + 1;
                } else {
                    deletingHyphen = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(changing) {
                    return;
                }

                changing = true;

                // Once the hyphen is gone, the neighbouring character is deleted too, so the key
                // seems to step over the hyphen. Backspace in "ABCD-E" leaves "ABCDE", then
                // removes index 3 to give "ABCE"; the length check below then makes it "ABCE-".
                // The hyphenStart > 0 test skips a hyphen at index 0, which has nothing before it.
                if (deletingHyphen && hyphenStart > 0) {
                    if (deletingBackward) {
                        if(hyphenStart - 1 < s.length()) {
                            s.delete(hyphenStart - 1, hyphenStart);
                        }
                    } else if(hyphenStart < s.length()) {
                        s.delete(hyphenStart, hyphenStart + 1);
                    }
                }

                // A hyphen is appended when the text reaches 4, 9, 14 or 19 characters. Typing 20
                // digits therefore gives five groups of four, 24 characters in all, such as
                // "1234-5678-9012-3456-7890". That is exactly the 20 stripped characters
                // isValidCUID asks for.
                if (s.length() == 4 || s.length() == 9 || s.length() == 14 || s.length() == 19) {
                    s.append(hyphen);
                }

                changing = false;
            }
        });

        // When data is not yet available, setUpView runs from finishedLogging instead.
        if(dataAvailable()) {
            setUpView();
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan for this request fills the field. setText goes through the
        // TextWatcher, so the hyphen rule applies to the scanned text as well.
        if(resultCode==Activity.RESULT_OK && requestCode == QR_REQUEST_CODE) {
            String result=data.getStringExtra("result");
            cuid.setText(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to EasyPermissions is what leads it to call onPermissionsGranted
        // or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Looks up the selection from the intent's extras, with siteId taking precedence over
     * customerId. A siteId finds its Site in Globals.sites and then that site's customer. A
     * customerId alone finds the customer and pairs it with a new Site whose id is 0, named with
     * the all_sites string; that 0 is the site id addController later receives.
     */
    public void setUpView() {
        if(getIntent().hasExtra("siteId")) {
            int siteId = getIntent().getIntExtra("siteId", -1);
            // A negative id, including the -1 default, skips both lookups. Both fields then stay
            // null, so activate reports unable_to_load_data.
            if(siteId >= 0) {
                for (int i = 0; i < Globals.sites.size(); i++) {
                    if (Globals.sites.get(i).getID().intValue() == siteId) {
                        selectedSite = Globals.sites.get(i);
                        // Setting i to the list size ends the loop at the first match.
                        i = Globals.sites.size();
                    }
                }

                // If no site matched the id, no customer is looked up and both stay null.
                for (int i = 0; selectedSite != null && i < Globals.customers.size(); i++) {
                    if (Globals.customers.get(i).getID().intValue() == selectedSite.getCustomerID().intValue()) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }
            }
        } else {
            if(getIntent().hasExtra("customerId")) {
                int customerId = getIntent().getIntExtra("customerId", -1);
                for (int i = 0; i < Globals.customers.size(); i++) {
                    if (Globals.customers.get(i).getID().intValue() == customerId) {
                        selectedCustomer = Globals.customers.get(i);
                        i = Globals.customers.size();
                    }
                }

                selectedSite = new Site();
                selectedSite.setID(0);
                selectedSite.setName(getString(R.string.all_sites));
            }
        }

        // A non-null customer implies a non-null site on both paths, so reading selectedSite's
        // name here cannot hit a null site.
        if(selectedCustomer != null) {
            toolbarTopText.setText(selectedSite.getName());
            siteName.setText(selectedSite.getName());
        } else {
            toolbarTopText.setText("");
            siteName.setText("");
        }

        if(selectedCustomer != null) {
            toolbarBottomText.setText(selectedCustomer.getName());
            customerName.setText(selectedCustomer.getName());
        } else {
            toolbarBottomText.setText("");
            customerName.setText("");
        }
    }

    private boolean isValidCUID(){
        // Only the length of the hyphen-free text is checked, as a minimum of 20. Longer input
        // also passes.
        return !(cuid.getText().toString().replace("-", "").length() < 20);
    }

    @Override
    public void finishedLogging() {
        super.finishedLogging();

        // Runs setUpView again once BaseActivity's loading step completes, so the labels and
        // selection reflect the loaded Globals lists.
        setUpView();
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("AddController Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing session starts. onStop ends the session
        // before disconnecting, mirroring this order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting permission leads to the same scan launch as the direct path in the QR click
        // handler.
        Intent i = new Intent(AddController.this, DecoderActivity.class);
        startActivityForResult(i, QR_REQUEST_CODE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) { }
}
