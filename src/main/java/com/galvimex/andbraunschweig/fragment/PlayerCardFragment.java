/*
 * Shows a player's card as a full-screen dialog with two zoomable images, front and back, that
 * flip into each other using four animator sets loaded in onViewCreated. A tap on the visible
 * face, or the flip button, starts an out-animation on one face and an in-animation on the other.
 * This happens only when that face sits at minimum zoom and no flip is running. Animator listeners
 * toggle visibility and hardware layers around each flip. Card images load in onActivityCreated
 * once the views exist, and the share button offers both card URLs.
 */
package com.galvimex.andbraunschweig.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andbraunschweig.views.SwipeAndTapListener;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.TouchImageView;
import com.galvimex.sportfive.model.squad.SquadModel;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Locale;

public class PlayerCardFragment extends FullScreenDialogFragment implements View.OnClickListener {

    public static final String TAG_FG = "PlayerCardFragment";
    private static final String TAG_PLAYER = "player";
    private static final String TAG_POSITION = "position";
    private static final float MAX_ZOOM = 2f;
    /**
     * The flip gate compares the rounded current zoom against this value, so only a card at its
     * initial zoom can flip.
     */
    private static final float MIN_ZOOM = 0.92f;
    private SquadModel mPlayer;
    private String mPosition;

    private TouchImageView ivFront;
    private TouchImageView ivBack;

    private AnimatorSet mFlipFrontLeft;
    private AnimatorSet mFlipFrontRight;
    private AnimatorSet mFlipBackLeft;
    private AnimatorSet mFlipBackRight;

    /**
     * The animator sets are reused, so each start re-targets them at the view given here.
     */
    private void startAnim(AnimatorSet anim, View view) {
        anim.setTarget(view);
        anim.start();
    }

    private boolean isRunningAnyAnim() {
        // Prevents a second flip from starting while any of the four sets is still running, which
        // would leave both faces half-rotated.
        return (mFlipFrontRight.isRunning() || mFlipBackLeft.isRunning() || mFlipBackRight.isRunning() || mFlipFrontLeft.isRunning());
    }

    public static PlayerCardFragment newInstance(SquadModel player, String position) {
        final Bundle args = new Bundle();
        args.putParcelable(TAG_PLAYER, player);
        args.putString(TAG_POSITION, position);
        PlayerCardFragment playerCardFragment = new PlayerCardFragment();
        playerCardFragment.setArguments(args);
        return playerCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = getArguments().getParcelable(TAG_PLAYER);
        mPosition = getArguments().getString(TAG_POSITION);
    }

    private float round(float val) {
        // new BigDecimal(float) keeps the exact binary value, and ROUND_DOWN truncates to two
        // decimals. For 0.92f, 0.92000001… becomes 0.92, which matches MIN_ZOOM. A zoom of
        // 0.9199999 would truncate to 0.91 and block the flip.
        return new BigDecimal(val).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
    }

    /**
     * Front-to-back flip. Both faces get hardware layers for the rotation, and the animators' end
     * listeners set them back to LAYER_TYPE_NONE.
     */
    private SwipeAndTapListener mTapListenerFront = new SwipeAndTapListener(getActivity()) {
        @Override
        public void singleTap() {
            float currentZoom = round(ivFront.getCurrentZoom());
            if (currentZoom == MIN_ZOOM  && !isRunningAnyAnim()) {
                Log.i(TAG_FG, "tap iv front");
                ivFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ivBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                startAnim(mFlipFrontRight, ivFront);
                startAnim(mFlipBackLeft, ivBack);
            }
        }
    };

    /**
     * Back-to-front flip. mFlipBackRight is aimed at ivFront and mFlipFrontLeft at ivBack, which
     * matches the views their listeners touch, so the pairing must be kept.
     */
    private SwipeAndTapListener mTapListenerBack = new SwipeAndTapListener(getActivity()) {
        @Override
        public void singleTap() {
            float currentZoom = round(ivBack.getCurrentZoom());
            if (currentZoom == MIN_ZOOM  && !isRunningAnyAnim()) {
                Log.i(TAG_FG, "tap iv back");
                ivFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ivBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                startAnim(mFlipBackRight, ivFront);
                startAnim(mFlipFrontLeft, ivBack);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
        view.findViewById(R.id.ib_flip).setOnClickListener(this);

        ivFront = view.findViewById(R.id.iv_front);
        ivFront.setOnTouchListener(mTapListenerFront);
        // Setting the min zoom to the starting zoom means pinching out can never go below the
        // flip-enabled state.
        ivFront.setZoom(MIN_ZOOM);
        ivFront.setMinZoom(MIN_ZOOM);
        ivFront.setMaxZoom(MAX_ZOOM);

        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnTouchListener(mTapListenerBack);
        ivBack.setZoom(MIN_ZOOM);
        ivBack.setMinZoom(MIN_ZOOM);
        ivBack.setMaxZoom(MAX_ZOOM);

        mFlipFrontLeft = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_front_left);
        // Hides the back face and drops its layer when it finishes rotating out.
        mFlipFrontLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivBack.setVisibility(View.GONE);
                ivBack.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        mFlipFrontRight = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_front_right);
        mFlipFrontRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivFront.setVisibility(View.GONE);
                ivFront.setLayerType(View.LAYER_TYPE_NONE, null);

            }
        });

        // Makes the back visible as soon as it starts rotating in, since mFlipFrontLeft left it
        // GONE.
        mFlipBackLeft = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_back_left);
        mFlipBackLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ivBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivBack.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        // Mirrors mFlipBackLeft for the front face, which mFlipFrontRight left GONE.
        mFlipBackRight = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_back_right);
        mFlipBackRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ivFront.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivFront.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        // Screen path is /kader/<position>/<player name>, and Locale.ENGLISH keeps the formatting
        // locale-independent.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.ENGLISH, "/kader/%s/%s", mPosition, mPlayer.getName()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so ivFront and ivBack are already assigned. The same drawable
        // serves as both placeholder and error image.
        loadImage(mPlayer.getUrlCardFront(), ivFront);
        loadImage(mPlayer.getUrlCardBack(), ivBack);
    }

    private void loadImage(String url, ImageView target) {
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.ph_player_card).error(R.drawable.ph_player_card).into(target);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmetn_dialog_player_card;
    }

    @Override
    protected int getColorBackgroundRes() {
        return R.color.app_black_64;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_dismiss:
                dismiss();
                break;
            case R.id.ib_flip:
                // Routes to the tap handler of the visible face, so the zoom and running-animation
                // checks also apply to the button. During a flip both faces are visible, but
                // isRunningAnyAnim blocks the call.
                if (ivFront.getVisibility() == View.VISIBLE) {
                    mTapListenerFront.singleTap();
                } else if (ivBack.getVisibility() == View.VISIBLE) {
                    mTapListenerBack.singleTap();
                }
                break;
            case R.id.ib_share:
                // Shares the club name plus the player's nickname as the title, with both card
                // images attached as photos.
                final String title = getString(R.string.club_name) + ": " + mPlayer.getNickname();
                ShareData shareData = new ShareData.Builder().setTypeSharing(TypeSharing.PHOTO).setTitle(title).setImageUrls(mPlayer.getUrlCardFront(), mPlayer.getUrlCardBack()).build();
                ShareDialogFragment.newInstance(shareData).show(getFragmentManager(), "ShareDialogFragment");
                break;
            default:
                break;
        }
    }
}
