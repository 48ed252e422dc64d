/*
 * Shows an album's photos full screen, one per swipeable page, each zoomable, with buttons to
 * close the dialog or share the current photo. The image list, starting index and album title come
 * in through the arguments built by newInstance; onCreate builds the adapter from them and
 * onViewCreated attaches it to the pager. The activity's requested orientation is saved before the
 * dialog switches to sensor rotation, and it is put back on cancel or on the close button. Each
 * page view is reported as a screen view.
 */
package com.galvimex.andbraunschweig.fragment.bilder;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.DepthTransformation;
import com.galvimex.sportfive.model.news.NewsModelImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerFragment extends FullScreenDialogFragment implements View.OnClickListener {

    public static final String TAG_FG = "PhotoPagerFragment";

    private final static String TAG_POSITION = "position";
    private final static String TAG_LIST = "list";
    private final static String TAG_ALBUM_TITLE = "albumTitle";
    private final static String TAG_ORIENTATION = "orientation";
    private ViewPager mVpPhoto;
    private int mCurPosition;
    private PhotosAdapter mAdapter;
    private String mAlbumTitle;
    private int mOldOrientation;

    /**
     * The list must be an ArrayList, or the cast throws; position is the pager index to open
     * first.
     */
    public static PhotoPagerFragment newInstance(List<NewsModelImage> list, int position, String albumTitle) {
        Bundle args = new Bundle();
        args.putString(TAG_ALBUM_TITLE, albumTitle);
        args.putInt(TAG_POSITION, position);
        args.putParcelableArrayList(TAG_LIST, (ArrayList<? extends Parcelable>) list);
        PhotoPagerFragment fragment = new PhotoPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title and list always come from the arguments, but the position prefers the saved state
     * so that after recreation the pager reopens on the photo last shown, not the one first
     * tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbumTitle = getArguments().getString(TAG_ALBUM_TITLE);
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        mCurPosition = bundle.getInt(TAG_POSITION);
        ArrayList<NewsModelImage> list = getArguments().getParcelableArrayList(TAG_LIST);
        mAdapter = new PhotosAdapter(list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVpPhoto = view.findViewById(R.id.vp_images);
        mVpPhoto.setPageTransformer(true, new DepthTransformation());
        mVpPhoto.setPageMargin(getResources().getDimensionPixelSize(R.dimen.m3));
        mVpPhoto.setAdapter(mAdapter);
        mVpPhoto.setCurrentItem(mCurPosition);
        // The listener is added after setCurrentItem, so the first page is not reported here; the
        // last lines of this method report it instead.
        mVpPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final NewsModelImage newsModelImage = mAdapter.getItem(mVpPhoto.getCurrentItem());
                // The path uses the image's own position, not the pager index; album "Training"
                // with image position 3 gives "/bilder/Training/3".
                FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.GERMANY, "/bilder/%s/%d", mAlbumTitle, newsModelImage.getPosition()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
        final NewsModelImage newsModelImage = mAdapter.getItem(mVpPhoto.getCurrentItem());
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.GERMANY, "/bilder/%s/%d", mAlbumTitle, newsModelImage.getPosition()));
    }

    /**
     * On first creation the activity's current request is recorded; after recreation the activity
     * already holds this fragment's sensor setting, so the saved value is used instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            mOldOrientation = getActivity().getRequestedOrientation();
        } else {
            mOldOrientation = savedInstanceState.getInt(TAG_ORIENTATION);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().setRequestedOrientation(mOldOrientation);
    }

    /**
     * Both values are read back in onCreate and onActivityCreated when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_POSITION, mVpPhoto.getCurrentItem());
        outState.putInt(TAG_ORIENTATION, mOldOrientation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_dismiss:
                // The orientation is reset before dismissing because onCancel, which also resets
                // it, is not called for an explicit dismiss.
                getActivity().setRequestedOrientation(mOldOrientation);
                dismiss();
                break;
            case R.id.ib_share:
                final NewsModelImage newsModelImage = mAdapter.getItem(mVpPhoto.getCurrentItem());

                // The share title is "<app name>: <album title>" and carries the current photo's
                // URL.
                final ShareData.Builder builder = new ShareData.Builder()
                        .setTypeSharing(TypeSharing.PHOTO)
                        .setTitle(getString(R.string.app_name) + ": " + mAlbumTitle)
                        .setImageUrls(newsModelImage.getUrl())
                        .addLinkMarket();
                ShareDialogFragment.newInstance(builder.build()).show(getFragmentManager(), "ShareDialogFragment");

                // The event label is "IMAGE: <photo title>".
                String label = String.format(Locale.ENGLISH, "%s: %s", "IMAGE", newsModelImage.getTitle());
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "View", label);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_pager;
    }

    @Override
    protected int getColorBackgroundRes() {
        return R.color.app_black_64;
    }

    /**
     * Each page is a FrameLayout wrapping an ImageView, and that frame is the object handed back
     * to the pager, which is why isViewFromObject compares identity.
     */
    public static class PhotosAdapter extends PagerAdapter {

        private List<NewsModelImage> mData;

        public PhotosAdapter(List<NewsModelImage> data) {
            mData = data;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The target width is fixed at 576 px and the height keeps the source aspect ratio; a
            // 1920×1080 image gives a ratio of about 1.78 and a height of 324, so Picasso loads it
            // at 576×324.
            final ImageView imageView = new ImageView(container.getContext(), null);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final NewsModelImage newsModelImage = getItem(position);
            final int imgWidth = 576;
            final float ratio = ((float) newsModelImage.getWidth()) / newsModelImage.getHeight();
            final int imgHeight = (int) (imgWidth / ratio);
            final FrameLayout frame = new FrameLayout(container.getContext());
            frame.addView(imageView);
            container.addView(frame);
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
            // Kept with the page so destroyItem can unregister its layout listener.
            frame.setTag(photoViewAttacher);
            Picasso.with(container.getContext())
                    .load(newsModelImage.getUrl())
                    .resize(imgWidth, imgHeight)
                    .placeholder(R.drawable.news_placeholder)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The attacher is updated once the bitmap arrives so that its zoom
                            // bounds match the loaded image rather than the placeholder.
                            photoViewAttacher.update();
                        }

                        @Override
                        public void onError() {

                        }
                    });
            return frame;
        }

        public NewsModelImage getItem(int position) {
            return mData.get(position);
        }

        /**
         * The tag holds the attacher set in instantiateItem; it is cleaned up before the frame
         * leaves the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((PhotoViewAttacher) ((View) object).getTag()).cleanup();
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
