/*
 * A splash screen that, after 1500 ms, opens the next screen and finishes itself. The next screen
 * is chosen from two stored flags: the privacy policy screen until "done_permission" is set, then
 * the menu if "remember" is set, or else the login screen. The package name is stored in Globals
 * while the delay runs. Back presses and destruction cancel the pending navigation. An OK activity
 * result opens the menu, and any other result clears the global login state and the saved login
 * object.
 */
package eu.beltavex.act365.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import eu.beltavex.act365.R;
import eu.beltavex.act365.utils.Globals;
import eu.beltavex.act365.utils.Tools;

public class SplashScreen extends AppCompatActivity {

    private Runnable runny;
    private Handler handler;

    /**
     * This is a duration in milliseconds; the navigation delay is twice this, so 750 * 2 = 1500
     * ms.
     */
    private final static int SPLASH_TIME_OUT = 750;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash();
    }

    public void showSplash() {
        setContentView(R.layout.activity_splash_screen);
        ButterKnife.bind(this);

        runny = new Runnable() {
            @Override
            public void run() {
                Intent intent;
                boolean permissionSet = Tools.retrieveBoolean(SplashScreen.this, "done_permission");

                // The permission flag is checked before "remember", so the privacy policy screen
                // comes first even for a remembered login.
                if (!permissionSet){
                    intent = new Intent(SplashScreen.this, PrivacyPolicyActivity.class);
                } else {
                    if (Tools.retrieveBoolean(SplashScreen.this, "remember")){
                        intent = new Intent(SplashScreen.this, MenuActivity.class);
                    }else {

                        intent = new Intent(SplashScreen.this, LoginActivity.class);
                    }
                }

                startActivity(intent);
                // The next screen fades in while this one holds still, and finish() removes the
                // splash from the back stack.
                overridePendingTransition(R.anim.anim_fade_in, R.anim.hold);
                finish();
            }
        };
        handler = new Handler();
        // The runnable keeps this reference so that onDestroy and onBackPressed can remove it from
        // the same handler.
        handler.postDelayed(runny, SPLASH_TIME_OUT * 2);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(SPLASH_TIME_OUT);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // This runs during onCreate, well before the delayed runnable starts the next screen.
        Globals.PACKAGE_NAME = getApplicationContext().getPackageName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(getBaseContext(), MenuActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.hold, R.anim.anim_fade_out);
        }else{
            // On any non-OK result, the shared login globals are reset and the saved "loginObject"
            // value is overwritten with an empty string; the splash itself stays open.
            Globals.loggedIn = false;
            Globals.customers = null;
            Globals.currentUser = null;
            Globals.sites = null;
            Tools.saveJson(getBaseContext(), "loginObject", "");
        }
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own runnable, so this one must not open the next screen too.
        if (handler != null && runny != null){
            handler.removeCallbacks(runny);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cancelling before the back press goes through keeps the delayed runnable from opening
        // the next screen after the user has left.
        if (handler != null && runny != null){
            handler.removeCallbacks(runny);
        }
        super.onBackPressed();
    }
}
