/*
 * Shows one news article passed in the launch intent: a web view renders HTML built from the
 * article's components, and a pager above it swipes through the images those components carry.
 * initViews sets the order. fillBody builds the HTML and, through composeNewsComponents, fills
 * mNewsImages. Only then does fillTopImage hand that same list to the pager adapter and set the
 * counter. Analytics record push opens, the screen, shares and how far the reader scrolls, and the
 * share menu item sends the title and article URL through the system chooser.
 */
package com.galvimex.andbraunschweig.phone;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andbraunschweig.R;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.news.NewsModelComponent;
import com.galvimex.sportfive.model.news.NewsModelImage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsDetailActivity extends BaseBraunschweigUpActivity {

    public static final String PARAM_NEWS = "param_news";
    private static final String EXTRA_MESSAGE = "extra_message";

    public static final String PARAM_FROM_PUSH = "param_push";

    /**
     * Images of all article components in component order. composeNewsComponents fills it, and the
     * pager adapter shares it by reference, so it must be complete before fillTopImage runs.
     */
    private List<NewsModelImage> mNewsImages = new ArrayList<>();

    private WebView mWebView;
    private TextView mCounterView;
    private NewsModel mNews;

    /**
     * Builds the intent this activity reads back in initViews; message is only used in the push
     * analytics label, and the push flag defaults to false when absent.
     */
    public static Intent getLaunchIntent(Context context, NewsModel news, boolean fromPush, String message) {
        return new Intent(context, NewsDetailActivity.class)
                .putExtra(PARAM_NEWS, news)
                .putExtra(PARAM_FROM_PUSH, fromPush)
                .putExtra(EXTRA_MESSAGE, message);
    }

    @Override
    void initViews() {
        // Null when the extra is missing; then the body HTML holds only the styles and the image
        // pager stays empty.
        mNews = getIntent().getParcelableExtra(PARAM_NEWS);

        setContentView(R.layout.activity_news_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // fillBody must run first: it fills mNewsImages, which fillTopImage reads for the counter
        // visibility and the adapter.
        fillBody();
        fillTopImage();
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (getIntent().getBooleanExtra(PARAM_FROM_PUSH, false)) {
            // The label reads like "News 42: message text"; with no article the id part becomes
            // the text null.
            FirebaseAnalyticsUtils.INSTANCE.trackEvent("App_opened_by_push", "Open_push", String.format(Locale.GERMAN, "%s %s: %s", "News", String.valueOf(mNews != null ? mNews.getId() : null), message));
        }

        if (mNews != null) {
            String title = mNews.getNewsModelTeaser().getTitle();

            // For an article titled Derby the screen name is /news/Derby; the title is inserted as
            // is.
            String screenName = String.format(Locale.ENGLISH, "/news/%s", title);
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, screenName);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_det, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Reads mNews and its teaser directly, so this path relies on the article extra being
            // present.
            String title = mNews.getNewsModelTeaser().getTitle();

            ShareData.Builder builder = new ShareData.Builder()
                    .setTitle(title)
                    .setBody(mNews.getUrl());
            // The first teaser image, if any, becomes the share image URL on the builder.
            if (!mNews.getNewsModelTeaser().getNewsModelImages().isEmpty()) {
                builder.setImageUrls(mNews.getNewsModelTeaser().getNewsModelImages().get(0).getUrl());
            }


            FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "Share",
                    String.format(Locale.ENGLISH, "News:_%s", mNews.getNewsModelTeaser().getTitle()));
            // The title and the article URL go in EXTRA_TEXT, the title also in EXTRA_SUBJECT.
            // Passing null to createChooser gives the chooser no title.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + mNews.getUrl());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            startActivity(Intent.createChooser(sendIntent, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fillTopImage() {
        mCounterView = findViewById(R.id.text);
        // The counter only shows with two or more images; three images give a visible counter
        // reading 1/3 once the manual onPageSelected call below has run.
        mCounterView.setVisibility(mNewsImages.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new NewsImageAdapter(mNewsImages));
        viewPager.addOnPageChangeListener(mOnPageChangeListener);

        // The pager does not report the page shown at start, so the counter text is set by hand
        // for position 0.
        mOnPageChangeListener.onPageSelected(0);
    }

    private void fillBody() {
        mWebView = findViewById(R.id.web_view);

        // Scripts inside the component HTML run, and may open windows without a user gesture.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Builds the whole document and, as a side effect, collects the component images into
        // mNewsImages.
        String summary = composeHumanReadableHtml(14);
        // A null base URL gives the page no site of its own, so relative links and image paths in
        // the components do not resolve against any host.
        mWebView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, so tapping a link in
                // the body opens nothing.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
        });

        NestedScrollView scrollView = findViewById(R.id.nested_scroll_view);
        // Read-progress analytics hang off the outer scroll view, each threshold reported at most
        // once per activity instance.
        scrollView.setOnScrollChangeListener(new NewsOnScrollListener(mNews));
    }

    /**
     * Compose Human readable html
     *
     * @param defaultFontSize default font size
     * @return Human redable html
     */
    protected String composeHumanReadableHtml(int defaultFontSize) {
        StringBuilder newsModelHtml = new StringBuilder();
        String htmlTemplate = "<html><style>%s</style><body>%s</body></html>";
        // Placeholders in order: base size, link colour, title size, title colour, body text
        // colour, date height, container height; the format call at the end fills them in that
        // order.
        String cssTemplate = "html { font-size: %dpx; }" +
                "p { text-align: left; } " +
                "a { color: %s; }" +
                ".figure { margin: 10px 0px; border: 1px solid #808080; padding: 2px; }" +
                ".figcaption { font-style: italic; color: #808080; margin: 7px 2px; }" +
                ".title { font-size: %dpx; font-weight: bold; color: %s}, " +
                ".bodytext { color: %s} .image {margin-bottom: 0px; margin-top: 0px;}" +
                ".hertha_text_date{float:right;background-color:White;padding-left:6px;height:%dpx;}" +
                ".container { border-bottom:solid 1px gray; height:%dpx; }"
                ;

        if (mNews != null) {

            // Only the first component's title becomes the page heading; every component, the
            // first included, then adds its subhead and text below.
            if (mNews.getNewsComponents() != null && mNews.getNewsComponents().size() > 0) {
                newsModelHtml.append("<p class='title'>").append(mNews.getNewsComponents().get(0).getTitle()).append("</p>");
            }

            // The date row sits inside a bottom-bordered container half the base font high, with
            // the date floated right on a white background over that line.
            newsModelHtml.append(String.format("<div class=\"container\">" +
                    "<div class=\"hertha_text_date\">%s %s</div></div>",
                    new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(mNews.getDate()),
                    getString(R.string.hours)));

            // add empty line
            newsModelHtml.append("<br/>");
            newsModelHtml.append(composeNewsComponents());
        }
        // Masking drops the alpha byte so the colour fits a CSS #RRGGBB value; an opaque
        // 0xFF1A2B3C gives #1A2B3C.
        String link_color = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(this, R.color.app_blue_dark)));

        // With 14 this yields html 14px, title 22px, date height 14px and container height 7px (14
        // / 2 in integer division).
        String css = String.format(cssTemplate, defaultFontSize, link_color, defaultFontSize + 8, link_color, link_color, defaultFontSize, defaultFontSize / 2);
        return String.format(htmlTemplate, css, newsModelHtml.toString());
    }


    /**
     * Compose news components
     *
     * @return news component in html format
     */
    protected String composeNewsComponents() {
        StringBuilder componentBuilder = new StringBuilder();
        if (mNews != null && mNews.getNewsComponents() != null) {
            // Each component adds a bold subhead (empty tags when null), two line breaks, then its
            // HTML text unchanged; components follow each other with no separator.
            for (NewsModelComponent component : mNews.getNewsComponents()) {
                componentBuilder.append("<b>");
                componentBuilder.append(component.getSubhead() != null ? component.getSubhead() : "");
                componentBuilder.append("</b>");
                componentBuilder.append("<br/>");
                componentBuilder.append("<br/>");
                componentBuilder.append(component.getTextOriginal() != null ? component.getTextOriginal() : "");
                // Images are appended in component order; this is the only place in the activity
                // that fills the list.
                if (component.getNewsModelImages().size() > 0) {
                    mNewsImages.addAll(component.getNewsModelImages());
                }
            }
        }
        return componentBuilder.toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView can pause work such as animations while hidden;
        // mWebView must already have been set by initViews.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_news_details;
    }

    /**
     * Sends each read-depth event at most once per listener, labelled with the teaser title, or an
     * empty title when there is no article or teaser.
     */
    private class NewsOnScrollListener implements NestedScrollView.OnScrollChangeListener {

        private boolean isHalfTracked;
        private boolean isFullTracked;
        private NewsModel news;

        public NewsOnScrollListener(NewsModel news) {
            this.news = news;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // range is the largest reachable scrollY: content 3000px high in a 1000px view gives
            // range 2000, so Read-50% fires at scrollY 1000 and Read-100% at 1900.
            int range = v.computeVerticalScrollRange() - v.computeVerticalScrollExtent();
            int half = range / 2;

            String title = "";
            if (news != null && news.getNewsModelTeaser() != null) {
                title = news.getNewsModelTeaser().getTitle();

            }

            // Checked before the half mark, so a single jump straight to the end sends Read-100%
            // and then Read-50% in the same callback.
            if (scrollY >= range * 0.95 && !isFullTracked) {
                isFullTracked = true;
                String action = String.format(Locale.ENGLISH, "News:_%s", title);
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement",
                        "Read-100%",
                        action);
            }
            if (scrollY >= half && !isHalfTracked) {
                isHalfTracked = true;
                String action = String.format(Locale.ENGLISH, "News:_%s", title);
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-50%", action);
            }
        }
    }

    /**
     * Field initialisers run at construction, before initViews, so the listener exists when
     * fillTopImage calls it; it reads mCounterView, which fillTopImage assigns first.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Shows a one-based position over the image count, e.g. 2/5 on the second of five
            // pages.
            mCounterView.setText(String.format(Locale.ENGLISH, "%d/%d", position + 1, mNewsImages.size()));
        }
    };

    /**
     * Keeps the list reference it is given rather than its own list, so it reports whatever the
     * activity's list holds when the pager asks.
     */
    private static class NewsImageAdapter extends PagerAdapter {
        private List<NewsModelImage> mNewsImages;

        public NewsImageAdapter(List<NewsModelImage> newsImages) {
            mNewsImages = newsImages;
        }

        @Override
        public int getCount() {
            return (mNewsImages != null ? mNewsImages.size() : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();

            View view = LayoutInflater.from(context).inflate(R.layout.header_item_news_detail, container, false);
            // Each page view is attached at index 0 of the container and returned as its own page
            // key, which is why isViewFromObject compares by identity.
            container.addView(view, 0);

            NewsModelImage newsModelImage = mNewsImages.get(position);

            ImageView imageView = view.findViewById(R.id.image);
            // Picasso loads asynchronously, scales to the image view's size with a centre crop and
            // shows the placeholder until the image arrives.
            Picasso.with(context)
                    .load(newsModelImage.getUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.news_placeholder)
                    .into(imageView);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
