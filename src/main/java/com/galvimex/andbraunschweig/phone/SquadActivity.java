/*
 * Shows the club squad for the championship tournament saved in preferences. initViews wires the
 * views and calls refresh, which fetches a SquadContainer through SportfiveApi. The result is
 * handled on the main thread: the club logo is loaded and a ViewPager is filled with four position
 * tabs by PlayerPositionFragmentAdapter. The one outstanding request is kept in disposable and
 * released before each new fetch and in onDestroy. Tapping the logo opens PicTeamFragment, a
 * full-screen zoomable view of the same image with sharing; it lets the screen rotate while open
 * and restores the earlier requested orientation when closed.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.fragment.PlayerListFragment;
import com.galvimex.andbraunschweig.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SquadActivity extends BaseBraunschweigDrawerActivity implements View.OnClickListener {
    private ViewSwitcher mViewSwitcher;
    private ViewPager mViewPager;
    private ImageView mClubLogoView;
    private String mUrlLogo;
    /**
     * Subscription of the latest squad request; it is handed to
     * SportfiveRxApplication.releaseDisposable before refresh starts another request and again in
     * onDestroy.
     */
    private Disposable disposable;
    /**
     * Reruns refresh, the same fetch that initViews starts, so a pull-to-refresh would rebuild the
     * logo and the pager from fresh data.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, SquadActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_squad;
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the activity and its fields still exist.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mViewSwitcher = findViewById(R.id.view_switcher);
        mClubLogoView = findViewById(R.id.image_club);
        // The click is handled in onClick, which opens the full-screen logo dialog with mUrlLogo.
        mClubLogoView.setOnClickListener(this);
        mViewPager = findViewById(R.id.view_pager);
        // refresh must come after the fields above are assigned, because onSuccess writes into
        // mClubLogoView, mViewPager and mViewSwitcher.
        refresh();
        showBanner();
    }

    private void refresh() {
        SportfiveRxApplication.releaseDisposable(disposable);
        // The stored CHAMPIONSHIP entry supplies tournamentId and teamId, which together select
        // the squad that is requested.
        final ClubTournament clubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        final Single<SquadContainer> call = SportfiveApi.getMediaCenterApiManager().getSquad(clubTournament.tournamentId, clubTournament.teamId);
        // observeOn moves the callbacks to the main thread because both of them change views; the
        // returned observer is stored so the next refresh or onDestroy can release it.
        disposable = call.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<SquadContainer>() {
            @Override
            public void onSuccess(final SquadContainer squadContainer) {
                Log.d("2k", "activity squad container " + squadContainer);
                // Kept in a field so onClick can pass the same URL to PicTeamFragment; when it is
                // empty, Picasso is skipped and the logo keeps whatever it showed before.
                mUrlLogo = squadContainer.getImage().getOriginalImage();
                if (!TextUtils.isEmpty(mUrlLogo)) {
                    Picasso.with(getApplicationContext()).load(mUrlLogo).
                            centerCrop().fit().placeholder(R.drawable.news_placeholder).into(mClubLogoView);
                }
                mClubLogoView.setClickable(true);
                // A new adapter is built on every successful fetch, so the tabs always reflect the
                // latest SquadContainer.
                mViewPager.setAdapter(new PlayerPositionFragmentAdapter(getSupportFragmentManager(), squadContainer));
                // Child 1 holds the squad content; on failure onError hands the switcher to
                // AppHelper.setNoResults instead.
                mViewSwitcher.setDisplayedChild(1);
            }

            @Override
            public void onError(Throwable e) {
                AppHelper.setNoResults(mViewSwitcher);
            }
        });
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.image_club:
                // TAG_FG is the fragment manager tag for the dialog.
                PicTeamFragment.newInstance(mUrlLogo).show(getSupportFragmentManager(), PicTeamFragment.TAG_FG);
                break;
        }
    }

    /**
     * Full-screen dialog showing one image URL with pinch zoom. The URL travels in the arguments
     * so it is still there after recreation. mOldOrientation remembers the activity's requested
     * orientation before the dialog switches to sensor rotation, and it is put back on cancel or
     * when the dismiss button is pressed.
     */
    public static class PicTeamFragment extends FullScreenDialogFragment implements View.OnClickListener {

        private static final String TAG_ORIENTATION = "orientation";
        private static final String TAG_URL = "url";
        public static final String TAG_FG = "PicTeamFragment";

        private String mUrl;
        /**
         * Saved in onSaveInstanceState so a dialog recreated after a rotation still restores the
         * orientation from before it first opened.
         */
        private int mOldOrientation;

        private ImageView ivTeam;

        public static PicTeamFragment newInstance(String url) {
            Bundle args = new Bundle();
            args.putString(TAG_URL, url);
            PicTeamFragment fragment = new PicTeamFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUrl = getArguments().getString(TAG_URL);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
            view.findViewById(R.id.ib_share).setOnClickListener(this);
            ivTeam = view.findViewById(R.id.iv_team);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragmetn_dialog_pic_team;
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only the first creation reads the activity. For example, a portrait-locked activity
            // yields SCREEN_ORIENTATION_PORTRAIT, and the next line switches to SENSOR. After the
            // user rotates, savedInstanceState is non-null, so PORTRAIT comes back from the bundle
            // instead of SENSOR being read from the activity.
            mOldOrientation = savedInstanceState == null ? getActivity().getRequestedOrientation()
                    : savedInstanceState.getInt(TAG_ORIENTATION);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // ivTeam was assigned in onViewCreated, which runs before this callback;
            // attacher.update after the image arrives makes the zoom handling match the newly
            // loaded drawable.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(ivTeam);

            Picasso.with(getActivity()).load(mUrl).into(ivTeam, new Callback() {
                @Override
                public void onSuccess() {
                    attacher.update();
                }

                @Override
                public void onError() {

                }
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Back or an outside tap ends here; the dismiss button restores the orientation itself
            // in onClick.
            getActivity().setRequestedOrientation(mOldOrientation);
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(TAG_ORIENTATION, mOldOrientation);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.ib_dismiss:
                    getActivity().setRequestedOrientation(mOldOrientation);
                    dismiss();
                    break;
                case R.id.ib_share:
                    // Shares the image as a PHOTO with the club name as title plus a market link,
                    // shown through the fragment manager that holds this dialog.
                    ShareDialogFragment
                            .newInstance(new ShareData.Builder()
                                    .setTypeSharing(TypeSharing.PHOTO)
                                    .setTitle(getString(R.string.club_name))
                                    .setImageUrls(mUrl)
                                    .addLinkMarket()
                                    .build())
                            .show(getFragmentManager(), "ShareDialogFragment");
                    break;
            }
        }

        @Override
        protected int getColorBackgroundRes() {
            return R.color.app_black_64;
        }
    }


    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_squad;
    }

    @Override
    public int getCurrentMenuId() {
        return R.id.menu_club;
    }

    /**
     * Pager with four fixed tabs. The order of the labels in mTitles must match the cases in
     * getItem.
     */
    private static class PlayerPositionFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Position keys passed to SquadContainer.getSquadPositionsList; each tab in getItem uses
         * one of them.
         */
        public static final String GOALKEEPER = "goalie";
        public static final String DEFENDER = "defenseman";
        public static final String MIDFIELDER = "mid-fielder";
        public static final String FORWARD = "forward";
        /**
         * Tab labels in tab order; getCount is its size, so there are four pages, numbered 0 to 3.
         */
        private List<String> mTitles = new ArrayList<>();
        private SquadContainer mSquadContainer;

        public PlayerPositionFragmentAdapter(FragmentManager fm, SquadContainer squadContainer) {
            super(fm);
            mSquadContainer = squadContainer;
            Log.d("2k", "apage adapter squad container " + mSquadContainer);
            mTitles.add("Tor");
            mTitles.add("Abwehr");
            mTitles.add("Mittelfeld");
            mTitles.add("Sturm");
        }

        @Override
        public Fragment getItem(int position) {
            final String title = mTitles.get(position);
            // Position selects both label and key: for example position 2 gives the title
            // "Mittelfeld" and the players under "mid-fielder".
            switch (position) {
                case 0:
                    return PlayerListFragment.newInstance(title, mSquadContainer.getSquadPositionsList(GOALKEEPER));
                case 1:
                    return PlayerListFragment.newInstance(title, mSquadContainer.getSquadPositionsList(DEFENDER));
                case 2:
                    return PlayerListFragment.newInstance(title, mSquadContainer.getSquadPositionsList(MIDFIELDER));
                case 3:
                    return PlayerListFragment.newInstance(title, mSquadContainer.getSquadPositionsList(FORWARD));
            }
            return PlayerListFragment.newInstance(title, mSquadContainer.getSquadList());
        }

        @Override
        public int getCount() {
            return mTitles != null ? mTitles.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-cased with German locale rules, so "Abwehr" becomes the tab text "ABWEHR".
            return mTitles.get(position).toUpperCase(Locale.GERMAN);
        }
    }
}
