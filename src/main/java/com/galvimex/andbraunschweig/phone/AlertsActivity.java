/*
 * Settings screen where the user picks which push alert topics to receive, registers that choice
 * with the backend, and can open the opt-out page and the consent dialog. initViews fills the two
 * topic switches from the stored tags and wires every button. Pressing confirm saves the switch
 * states as tags, then loadData calls registerAlerts and drives the ViewSwitcher: child 0 while
 * waiting, child 1 for three seconds on success, hidden with a toast on error. The disposable
 * field is shared by loadData and onDestroy. A switch shown only in dev builds changes the API
 * environment and relaunches the app.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SwitchCompat;

import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import net.norrorel.sdk.CMPConsentTool;

public class AlertsActivity extends BaseBraunschweigDrawerActivity {

    public static final String UNSUBSCRIBE_URL = "http://www.smartadserver.com/diffx/optout/IABOptout.aspx";
    /**
     * Holds the subscription of the latest registerAlerts call; it is replaced on each confirm and
     * released in onDestroy.
     */
    private Disposable disposable;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, AlertsActivity.class);
    }

    private View mButtonConfirm;
    private SwitchCompat mNewsSwitch;
    private SwitchCompat mLiveTickerSwitch;
    private SwitchCompat mStageSwitch;
    private ViewSwitcher mViewSwitcher;

    /**
     * Only the two topic switches become tags; the stage switch has nothing to do with alert
     * subscriptions.
     */
    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> enabledTags = new ArrayList<>();
            if (mLiveTickerSwitch.isChecked()) {
                enabledTags.add(NetcoApplication.TAG_HIGHLIGHTS);
            }
            if (mNewsSwitch.isChecked()) {
                enabledTags.add(NetcoApplication.TAG_NEWS);
            }
            // All known tags go along with the enabled subset, so a tag that is known but not
            // listed is stored as disabled, not left at its old value.
            List<String> allTags = ((AlertsTagInterface) getApplication()).getAllTags();
            PreferenceUtils.saveAlertsTags(allTags, enabledTags);
            loadData();
            // Child 0 stays up until loadData's callback swaps it for child 1 or hides the
            // switcher.
            mViewSwitcher.setDisplayedChild(0);
            mViewSwitcher.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Reads the state from mStageSwitch instead of the listener argument; both are the same view
     * because this listener is only attached to that switch.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchApiListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The preference is written before the API manager is reset and the app is relaunched.
            PreferenceUtils.setUseStage(mStageSwitch.isChecked());
            SportfiveApi.getMediaCenterApiManager().resetService();

            // Restart the app so the switched API environment is used everywhere
            SplashActivity.relaunch(buttonView.getContext());
        }
    };

    @Override
    protected void initViews() {
        super.initViews();

        mViewSwitcher = findViewById(R.id.view_switcher);

        mButtonConfirm = findViewById(R.id.btn_confirm);
        mNewsSwitch = findViewById(R.id.switch_news);
        mLiveTickerSwitch = findViewById(R.id.switch_match);
        mStageSwitch = findViewById(R.id.switch_api);

        // The stored state is applied before the listener is attached, so opening the screen does
        // not trigger an environment switch and a relaunch.
        mStageSwitch.setChecked(PreferenceUtils.shouldUseStage());
        mStageSwitch.setOnCheckedChangeListener(mSwitchApiListener);
        Log.d("skraa", " FLAVOR production");
        mStageSwitch.setVisibility(AppHelper.isDev() ? View.VISIBLE : View.GONE);

        mButtonConfirm.setOnClickListener(mConfirmClickListener);

        // The stored tags are filtered against the application's full tag list, and each topic
        // switch is on only if its tag is in the result.
        List<String> enabledTags = PreferenceUtils.getAlertsTags(((AlertsTagInterface) getApplication()).getAllTags());
        mLiveTickerSwitch.setChecked(enabledTags.contains(NetcoApplication.TAG_HIGHLIGHTS));
        mNewsSwitch.setChecked(enabledTags.contains(NetcoApplication.TAG_NEWS));

        findViewById(R.id.button_deactivation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivityWithUp.getLaunchIntent(v.getContext(), UNSUBSCRIBE_URL, true));
            }
        });
        // The consent tool is created once per initViews, and the cookies button opens its view
        // with this activity as the host.
        final CMPConsentTool consentTool = CMPConsentTool.createInstance(this, getResources().getInteger(R.integer.cmp_id),
                getString(R.string.cmp_server_domain), "com.galvimex.andbraunschweig", "DE");
        findViewById(R.id.cookiesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentTool.openCmpConsentToolView(AlertsActivity.this);
            }
        });
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/einstellungen");
    }

    private void loadData() {
        // The previous subscription is released before a new request starts, so callbacks from an
        // earlier confirm do not keep driving the switcher.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().registerAlerts("de-DE").observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String s) {
                mViewSwitcher.setDisplayedChild(1);
                mViewSwitcher.setVisibility(View.VISIBLE);
                // The success view is hidden 3000 ms later through a callback posted on the
                // switcher itself.
                mViewSwitcher.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewSwitcher.setVisibility(View.GONE);
                    }
                }, 3000);
            }

            @Override
            public void onError(Throwable e) {
                mViewSwitcher.setVisibility(View.GONE);
                Toast.makeText(AlertsActivity.this, R.string.alerts_not_saved, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so a late response does not reach views of a destroyed
        // activity.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroy();
    }

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_id_alerts;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_alerts;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alerts;
    }
}
