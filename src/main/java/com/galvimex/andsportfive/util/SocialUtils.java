package com.galvimex.andsportfive.util;

import android.text.util.Linkify;
import android.widget.TextView;

import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.sportfive.model.stream.StreamItemModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Social post helpers: the post's network and links for its URLs, @mentions and #hashtags.
 */
public final class SocialUtils {

    public static final int TYPE_FACEBOOK = 0;
    public static final int TYPE_TWITTER = 1;
    public static final int TYPE_INSTAGRAM = 2;

    private static final String[] WEB_SCHEMES = {"http://", "https://"};
    private static final Pattern WEB_URL = Pattern.compile("https?://[^\\s<>\"]+");
    private static final Pattern MENTION = Pattern.compile("(?<![\\p{L}\\p{N}_@/])@([\\p{L}\\p{N}_.]*[\\p{L}\\p{N}_])");
    private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&/])#([\\p{L}\\p{N}_]+)");
    private static final Linkify.TransformFilter FIRST_GROUP = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(Matcher match, String url) {
            return match.group(1);
        }
    };

    private SocialUtils() {
    }

    /**
     * Any post that is neither Facebook nor Twitter counts as Instagram.
     */
    public static int getTypeFeed(MatchDayItem feed) {
        return feed.isFacebook() ? TYPE_FACEBOOK : feed.isTwitter() ? TYPE_TWITTER : TYPE_INSTAGRAM;
    }

    public static int getTypeFeed(StreamItemModel item) {
        return item.isFacebook() ? TYPE_FACEBOOK : item.isTwitter() ? TYPE_TWITTER : TYPE_INSTAGRAM;
    }

    /**
     * Adds links to the text's web addresses, and to its mentions and hashtags on the given
     * network (a TYPE_* value). Links already in the text stay.
     */
    public static void addLinks(TextView textView, int typeFeed) {
        final String profiles;
        final String hashtags;
        switch (typeFeed) {
            case TYPE_FACEBOOK:
                profiles = "https://www.facebook.com/";
                hashtags = "https://www.facebook.com/hashtag/";
                break;
            case TYPE_TWITTER:
                profiles = "https://twitter.com/";
                hashtags = "https://twitter.com/hashtag/";
                break;
            default:
                profiles = "https://www.instagram.com/";
                hashtags = "https://www.instagram.com/explore/tags/";
                break;
        }
        Linkify.addLinks(textView, WEB_URL, "http://", WEB_SCHEMES, null, null);
        Linkify.addLinks(textView, MENTION, profiles, WEB_SCHEMES, null, FIRST_GROUP);
        Linkify.addLinks(textView, HASHTAG, hashtags, WEB_SCHEMES, null, FIRST_GROUP);
    }
}
