package com.galvimex.rxmaster;

import static com.galvimex.andbraunschweig.TestSupport.serverData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvimex.andbraunschweig.NetcoApplication;
import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andbraunschweig.phone.NewsListActivity;
import com.galvimex.andsportfive.R;
import com.galvimex.andsportfive.bo.Magazine;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.gallery.Gallery;
import com.galvimex.sportfive.model.matchdata.MatchData;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.news.NewsModelImage;
import com.galvimex.sportfive.model.playerstats.PlayerStatsModel;
import com.galvimex.sportfive.model.ranking.RankingModel;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;
import com.galvimex.sportfive.model.stream.StreamItemModel;
import com.galvimex.sportfive.model.video.VideoModel;
import com.galvimex.sportfive.model.web.WebContainer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.reactivex.Single;
import retrofit2.HttpException;

/** Each API call, made through the app's client against the running content server, returns what its parameters select. */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterApiManagerTest {

    private static final String STREAM = "braunschweig_socialmedia";

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    private MediaCenterApiManager mApi;
    private Application mApp;
    private String mClub;
    private int mLeague;
    private int mPokal;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = SportfiveApi.getMediaCenterApiManager();
        mClub = mApp.getString(R.string.club_id);
        mLeague = Integer.parseInt(mApp.getString(R.string.comp_id_bundesliga_2));
        mPokal = Integer.parseInt(mApp.getString(R.string.comp_id_pokal));
    }

    @Test
    public void newsPagesTokenFeedAndSingleNews() throws Exception {
        final List<NewsModel> all = mApi.getNewsList(1, 1000).blockingGet();
        assertEquals(serverData("news").getAsJsonArray("news").size(), all.size());
        assertNewestFirst(all, NewsModel::getDate);
        assertEquals(ids(all.subList(10, 20), NewsModel::getId), ids(mApi.getNewsList(2, 10).blockingGet(), NewsModel::getId));
        assertTrue(mApi.getNewsList(all.size() / 10 + 2, 10).blockingGet().isEmpty());

        final Set<Long> inFeed = new HashSet<>();
        for (JsonElement n : serverData("news").getAsJsonArray("news")) {
            final JsonObject o = n.getAsJsonObject();
            if (o.has("feeds") && o.getAsJsonArray("feeds").contains(new JsonPrimitive(NewsListActivity.FILTER_TOKEN))) {
                inFeed.add(o.get("id").getAsLong());
            }
        }
        final List<Long> feed = ids(all, NewsModel::getId).stream().filter(inFeed::contains).collect(Collectors.toList());
        assertTrue(feed.size() > 3);
        assertEquals(feed.subList(3, Math.min(6, feed.size())),
                ids(mApi.getNewsWithToken(2, 3, NewsListActivity.FILTER_TOKEN).blockingGet(), NewsModel::getId));

        final NewsModel one = mApi.getSingleNews(mClub, String.valueOf(all.get(4).getId())).blockingGet().getNews();
        assertEquals(all.get(4).getId(), one.getId());
        assertEquals(all.get(4).getNewsModelTeaser().getTitle(), one.getNewsModelTeaser().getTitle());
    }

    @Test
    public void socialFeedsByStreamNetworkAndPage() throws Exception {
        final List<MatchDayItem> all = mApi.getSocialStreamFeeds(STREAM, 1, 300).blockingGet();
        assertEquals(posts(STREAM), all.size());
        assertNewestFirst(all, MatchDayItem::getItemDate);
        assertTrue(all.stream().anyMatch(MatchDayItem::isFacebook) && all.stream().anyMatch(MatchDayItem::isTwitter)
                && all.stream().anyMatch(i -> !i.isFacebook() && !i.isTwitter()));

        final List<String> tweets = all.stream().filter(MatchDayItem::isTwitter).map(i -> i.externalId).collect(Collectors.toList());
        assertEquals(tweets.subList(5, 10), ids(mApi.getSocialStreamFeeds(STREAM, 2, 5, "twitter").blockingGet(), i -> i.externalId));

        final List<MatchDayItem> activities = mApi.getSocialStreamFeeds("Activities_Stream", 1, 25, "twitter").blockingGet();
        assertEquals(posts("Activities_Stream"), activities.size());
        assertTrue(activities.stream().allMatch(MatchDayItem::isTwitter));
        assertTrue(Collections.disjoint(ids(all, i -> i.externalId), ids(activities, i -> i.externalId)));

        final List<MatchDayItem> instagram = mApi.getSocialStreamFeeds("eb_instagram", 1, 300).blockingGet();
        assertEquals(posts("eb_instagram"), instagram.size());
        assertTrue(instagram.stream().noneMatch(i -> i.isFacebook() || i.isTwitter()));
        assertEquals(all.size() + activities.size(), mApi.getSocialStreamFeeds(null, 1, 300).blockingGet().size());
    }

    @Test
    public void homeStreamPagesByCursor() throws Exception {
        final List<StreamItemModel> seen = new ArrayList<>();
        final Set<String> ids = new HashSet<>();
        String cursor = null;
        List<StreamItemModel> page;
        int pages = 0;
        do {
            page = mApi.getHomeStream(mClub, cursor).blockingGet().getStreamItemModels();
            for (StreamItemModel item : page) {
                assertTrue(item.isNews() || item.isSocial());
                assertTrue("overlap at " + item.getExternalId(), ids.add(item.getExternalId()));
            }
            seen.addAll(page);
            cursor = page.isEmpty() ? null : page.get(page.size() - 1).getPublishedAt();
        } while (page.size() == 25 && ++pages < 10);
        assertTrue(pages >= 2);
        assertEquals(serverData("news").getAsJsonArray("news").size() + posts(STREAM), seen.size());
        assertNewestFirst(seen, StreamItemModel::getDate);

        final StreamItemModel newsItem = seen.stream().filter(StreamItemModel::isNews).findFirst().get();
        final NewsModel news = mApi.GSON.fromJson(new Gson().toJson(newsItem.getSource()), NewsModel.class);
        assertEquals(newsItem.getDate(), news.getDate());
        assertFalse(news.getNewsModelTeaser().getNewsModelImages().isEmpty());
    }

    @Test
    public void matchesAroundNowAndByTournamentAndRound() {
        final List<Match> all = mApi.getMatches().blockingGet();
        final long now = System.currentTimeMillis();
        final Set<String> states = new HashSet<>();
        final Set<Integer> tournaments = new HashSet<>();
        int lastStarted = -1;
        for (int i = 0; i < all.size(); i++) {
            final Match m = all.get(i);
            assertTrue(plays(m, mClub));
            assertTrue(i == 0 || !m.getDate().before(all.get(i - 1).getDate()));
            assertEquals(m.isLive() || m.isFinished(), m.hasScore());
            assertFalse(m.isLive() && m.isFinished());
            if (!m.isPostponed()) {
                states.add(m.isLive() ? "live" : m.isFinished() ? "finished" : "upcoming");
                assertEquals(m.isLive() || m.isFinished(), m.getDate().getTime() <= now);
            }
            lastStarted = m.getDate().getTime() <= now ? i : lastStarted;
            tournaments.add(m.fk_tournament_id);
        }
        assertEquals(new HashSet<>(Arrays.asList("live", "finished", "upcoming")), states);
        assertEquals(new HashSet<>(Arrays.asList(mLeague, mPokal)), tournaments);
        assertEquals(all.subList(lastStarted, lastStarted + 2), mApi.getMatches(1, 1).blockingGet());

        final List<Match> league = mApi.getTournamentMatches(mLeague).blockingGet();
        assertEquals(all.stream().filter(m -> m.fk_tournament_id == mLeague).collect(Collectors.toList()), league);
        assertEquals(league, mApi.getAllTeamMatches(mLeague).blockingGet());
        final Match live = league.stream().filter(Match::isLive).findFirst().get();
        final List<Match> round = mApi.getTournamentMatches(mLeague, live.match_round_id).blockingGet();
        assertTrue(round.indexOf(live) >= 0);
        assertTrue(round.stream().anyMatch(m -> !plays(m, mClub)));
        assertTrue(round.stream().allMatch(m -> m.fk_tournament_id == mLeague && m.match_round_id == live.match_round_id));
    }

    @Test
    public void liveMatchDetailsEventsStatisticsAndSquads() {
        final long now = System.currentTimeMillis();
        final List<Match> all = mApi.getMatches().blockingGet();
        final Match live = all.stream().filter(Match::isLive).findFirst().get();
        final LiveMatch details = mApi.getMatchDetails(live.match_id).blockingGet();
        assertEquals(live, details.match);
        assertFalse(details.mTeam1Players.isEmpty() || details.mTeam2Players.isEmpty());
        assertEquals(live.homeTeam.score + live.awayTeam.score, details.goals.size());
        assertTrue(details.goals.stream().allMatch(MatchEvent::isGoal) && details.cards.stream().allMatch(MatchEvent::isCard)
                && details.substitutions.stream().allMatch(MatchEvent::isSubstitution));

        final MatchData data = mApi.getEventsWithConfig(live.match_id).blockingGet();
        assertNotNull(data.getConfiguration());
        assertTrue(data.getMatchEvent().stream().allMatch(e -> e.getItemDate() <= now));
        assertTrue(data.getMatchEvent().containsAll(details.goals) && data.getMatchEvent().containsAll(details.cards));
        assertEquals(2, mApi.getMatchStatistics(live.match_id).blockingGet().getRankingModelList().size());

        final Match upcoming = all.stream().filter(m -> !m.isLive() && !m.isFinished()).findFirst().get();
        assertTrue(mApi.getEventsWithConfig(upcoming.match_id).blockingGet().getMatchEvent().isEmpty());
        assertTrue(mApi.getMatchStatistics(upcoming.match_id).blockingGet().getRankingModelList().isEmpty());

        final SquadContainer ours = mApi.getSquad(live.fk_tournament_id, live.homeTeam.teamId).blockingGet();
        final List<String> positions = Arrays.asList("goalie", "defenseman", "mid-fielder", "forward");
        int byPosition = 0;
        for (String position : positions) {
            final List<SquadModel> players = ours.getSquadPositionsList(position);
            assertFalse(players.isEmpty());
            assertTrue(players.stream().allMatch(p -> position.equals(p.getPosition())));
            byPosition += players.size();
        }
        assertEquals(ours.getSquadList().size(), byPosition);
        final List<Long> ourIds = ids(ours.getSquadList(), SquadModel::getId);
        final List<Long> theirIds = ids(mApi.getSquad(live.fk_tournament_id, live.awayTeam.teamId).blockingGet().getSquadList(), SquadModel::getId);
        assertFalse(theirIds.isEmpty());
        assertTrue(Collections.disjoint(ourIds, theirIds));
    }

    @Test
    public void rankingOfTheTournament() {
        final List<RankingModel> table = mApi.getRanking(mLeague).blockingGet().getRankingModelList();
        assertTrue(table.size() > 10);
        for (int i = 0; i < table.size(); i++) {
            assertEquals(i + 1, table.get(i).getRank());
            assertTrue(i == 0 || table.get(i).getPoints() <= table.get(i - 1).getPoints());
            assertFalse(table.get(i).isUpTrend() && table.get(i).isDownTrend());
        }
        assertTrue(table.stream().anyMatch(RankingModel::isUpTrend) && table.stream().anyMatch(RankingModel::isDownTrend));
        assertTrue(table.stream().anyMatch(r -> String.valueOf(r.getClubId()).equals(mClub)));
        assertTrue(mApi.getRanking(mPokal).blockingGet().getRankingModelList().isEmpty());
    }

    @Test
    public void scorersAndGoalscorersOfAllClubsOrOneByPage() {
        final List<PlayerStatsModel> scorers = mApi.getPlayerScrores(mLeague, 1, 100).blockingGet().getSquadList();
        for (int i = 0; i < scorers.size(); i++) {
            final PlayerStatsModel p = scorers.get(i);
            assertEquals(p.getGoals() + p.getAssists(), p.getPoints());
            assertTrue(i == 0 || p.getPoints() <= scorers.get(i - 1).getPoints() && p.getRank() >= scorers.get(i - 1).getRank());
        }
        assertTrue(scorers.stream().anyMatch(p -> !String.valueOf(p.getClubId()).equals(mClub)));
        assertEquals(ids(scorers.subList(5, 10), PlayerStatsModel::getId),
                ids(mApi.getPlayerScrores(mLeague, 2, 5).blockingGet().getSquadList(), PlayerStatsModel::getId));
        assertEquals(ids(scorers, PlayerStatsModel::getId).stream().filter(id -> ofClub(scorers, id)).collect(Collectors.toList()),
                ids(mApi.getPlayerScrores(mLeague, 1, 100, mClub).blockingGet().getSquadList(), PlayerStatsModel::getId));

        final List<PlayerStatsModel> goals = mApi.getPlayerGoals(mLeague, 1, 100).blockingGet().getSquadList();
        for (int i = 1; i < goals.size(); i++) {
            assertTrue(goals.get(i).getGoals() <= goals.get(i - 1).getGoals());
        }
        final List<Long> ourGoals = ids(goals, PlayerStatsModel::getId).stream().filter(id -> ofClub(goals, id)).collect(Collectors.toList());
        assertEquals(ourGoals.subList(3, 6), ids(mApi.getPlayerGoals(mLeague, 2, 3, mClub).blockingGet().getSquadList(), PlayerStatsModel::getId));
        final Function<PlayerStatsModel, String> idGoals = p -> p.getId() + ":" + p.getGoals();
        assertNotEquals(ids(goals, idGoals), ids(mApi.getPlayerGoals(mPokal, 1, 100).blockingGet().getSquadList(), idGoals));
    }

    @Test
    public void videosGalleriesMagazinesAndPages() {
        final List<VideoModel> videos = mApi.getVideoList(1, 100).blockingGet();
        assertNewestFirst(videos, VideoModel::getDate);
        assertEquals(ids(videos.subList(3, 6), VideoModel::getTitle), ids(mApi.getVideoList(2, 3).blockingGet(), VideoModel::getTitle));

        final Gallery album = mApi.getGallery().blockingGet().getGalleries().stream().filter(g -> g.getImagesCount() > 25).findFirst().get();
        final List<NewsModelImage> second = mApi.getGalleryDetail(album.getId(), 2).blockingGet().getImages();
        assertEquals(album.getImagesCount() - 25, second.size());
        assertEquals(26, second.get(0).getPosition());
        assertTrue(second.get(0).getHeight() > 0);

        final List<Magazine> issues = mApi.getMagazine("EintrachtEcho").blockingGet();
        assertFalse(issues.isEmpty());
        Collections.reverse(issues);

        final WebContainer pages = mApi.getWebPage().blockingGet();
        for (String handle : Arrays.asList("impressum", "datenschutz", "67")) {
            assertFalse(pages.getPage(handle).getComponents().isEmpty());
        }
        assertNull(pages.getPage("unbekannt"));
    }

    @Test
    public void registerAlertsStoresTokenLocaleAndEnabledTags() throws Exception {
        GCMPrefsHelper.setRegistrationId(mApp, "token-tdata");
        PreferenceUtils.saveAlertsTags(((AlertsTagInterface) mApp).getAllTags(), Collections.singletonList(NetcoApplication.TAG_HIGHLIGHTS));
        mApi.registerAlerts("de-DE").blockingGet();

        final List<Map<String, Object>> stored = TestSupport.registrations();
        assertEquals(1, stored.size());
        final Map<?, ?> registration = stored.get(0);
        assertEquals("token-tdata", registration.get("token"));
        assertEquals("de-DE", registration.get("locale"));
        assertEquals(Collections.singletonList(NetcoApplication.TAG_HIGHLIGHTS), registration.get("tags"));
    }

    @Test
    public void resetServiceFollowsTheStageSetting() throws Exception {
        mServer.stop();
        final List<String> paths = new CopyOnWriteArrayList<>();
        final HttpServer recorder = recorder(paths);
        try {
            mApi.getNewsList(1, 10).blockingGet();
            PreferenceUtils.setUseStage(true);
            mApi.resetService();
            mApi.getNewsList(1, 10).blockingGet();
            PreferenceUtils.setUseStage(false);
            mApi.resetService();
            mApi.getNewsList(1, 10).blockingGet();
        } finally {
            recorder.stop(0);
        }
        assertEquals(Arrays.asList("/news", "/stage/news", "/news"), paths);
    }

    @Test
    public void unknownIdsGiveErrors() {
        final List<Single<?>> calls = Arrays.asList(mApi.getMatchDetails(999999), mApi.getSingleNews(mClub, "1"),
                mApi.getGalleryDetail(999999, 1), mApi.getSquad(mLeague, 999999), mApi.getRanking(999999),
                mApi.getNewsWithToken(1, 10, "unbekannt"), mApi.getHomeStream("999999", null));
        for (Single<?> call : calls) {
            assertEquals(404, assertThrows(HttpException.class, call::blockingGet).code());
        }
    }

    @Test
    public void modelsSurviveTheParcelsOfIntents() {
        final Match match = mApi.getMatches().blockingGet().stream().filter(Match::isLive).findFirst().get();
        final Match matchBack = roundTrip(match, Match.CREATOR);
        assertEquals(match.getDate(), matchBack.getDate());
        assertEquals(match.homeTeam.score, matchBack.homeTeam.score);
        assertEquals(match.awayTeam.nickname, matchBack.awayTeam.nickname);
        assertTrue(matchBack.isLive() && matchBack.hasScore());

        final NewsModel news = mApi.getNewsList(1, 1).blockingGet().get(0);
        final NewsModel newsBack = roundTrip(news, NewsModel.CREATOR);
        assertEquals(news.getDate(), newsBack.getDate());
        assertEquals(news.getNewsModelTeaser().getNewsModelImages().get(0).getUrl(), newsBack.getNewsModelTeaser().getNewsModelImages().get(0).getUrl());
        assertEquals(news.getNewsComponents().get(0).getTextOriginal(), newsBack.getNewsComponents().get(0).getTextOriginal());

        final SquadModel player = mApi.getSquad(mLeague, match.homeTeam.teamId).blockingGet().getSquadList().get(0);
        final SquadModel playerBack = roundTrip(player, SquadModel.CREATOR);
        assertEquals(player.getId(), playerBack.getId());
        assertEquals(player.potraitImage, playerBack.potraitImage);
        assertEquals(player.getGoals(), playerBack.getGoals());
        assertEquals(player.getFirstname(), playerBack.getFirstname());
    }

    private static <T extends Parcelable> T roundTrip(T model, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            model.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final T back = creator.createFromParcel(parcel);
            assertNotSame(model, back);
            return back;
        } finally {
            parcel.recycle();
        }
    }

    private static boolean plays(Match m, String club) {
        return String.valueOf(m.homeTeam.clubId).equals(club) || String.valueOf(m.awayTeam.clubId).equals(club);
    }

    private boolean ofClub(List<PlayerStatsModel> players, long id) {
        return players.stream().anyMatch(p -> p.getId() == id && String.valueOf(p.getClubId()).equals(mClub));
    }

    private static <T, K> List<K> ids(List<T> items, Function<T, K> key) {
        return items.stream().map(key).collect(Collectors.toList());
    }

    /** Strictly newest first (the data has no two items of the same time). */
    private static <T> void assertNewestFirst(List<T> items, Function<T, Object> date) {
        for (int i = 1; i < items.size(); i++) {
            final long before = time(date.apply(items.get(i - 1)));
            assertTrue("not newest first at " + i, time(date.apply(items.get(i))) < before);
        }
    }

    private static long time(Object date) {
        return date instanceof Date ? ((Date) date).getTime() : (Long) date;
    }

    /** Number of posts of the social stream in the stand-in's data. */
    private static int posts(String stream) throws Exception {
        int count = 0;
        for (Map.Entry<String, JsonElement> e : serverData("social").entrySet()) {
            if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().getAsJsonArray("streams").contains(new JsonPrimitive(stream))) {
                count += e.getValue().getAsJsonObject().getAsJsonArray("posts").size();
            }
        }
        return count;
    }

    /** A server on the API's port that answers an empty list and records each request's path. */
    private static HttpServer recorder(List<String> paths) throws Exception {
        final HttpServer server = TestSupport.onPort(
                () -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestSupport.PORT), 0));
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            final byte[] body = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
