package com.galvimex.rxmaster;

import android.content.Context;

import com.galvimex.andsportfive.R;
import com.galvimex.andsportfive.bo.Magazine;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.JsonParcelable;
import com.galvimex.sportfive.model.fairplay.FairplayContainer;
import com.galvimex.sportfive.model.gallery.GalleryContainer;
import com.galvimex.sportfive.model.gallery.GalleryListContainer;
import com.galvimex.sportfive.model.matchdata.MatchData;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsContainer;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.news.SingleNewsContainer;
import com.galvimex.sportfive.model.playerstats.PlayerStatsContainer;
import com.galvimex.sportfive.model.ranking.RankingContainer;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;
import com.galvimex.sportfive.model.stream.StreamContainer;
import com.galvimex.sportfive.model.video.VideoModel;
import com.galvimex.sportfive.model.web.WebContainer;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Client of the club's content server. Every result is a Single that runs on the io scheduler. */
public class MediaCenterApiManager {

    /** Home stream page size. */
    private static final int STREAM_LIMIT = 25;
    /** Album page size. */
    private static final int GALLERY_PAGE_SIZE = 25;

    /** Parses the server's JSON, dates included. */
    public final Gson GSON = JsonParcelable.GSON;

    private final Context mContext;
    private final String mClubId;
    private ContentService mService;

    MediaCenterApiManager(Context context) {
        mContext = context.getApplicationContext();
        mClubId = mContext.getString(R.string.club_id);
        resetService();
    }

    /** Rebuilds the client for the production or the stage server, as the settings say. */
    public void resetService() {
        final String baseUrl = mContext.getString(PreferenceUtils.shouldUseStage() ? R.string.api_stage_url : R.string.api_base_url);
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(ContentService.class);
    }

    /** A page of news and social items older than lastItemTime (null: the newest). */
    public Single<StreamContainer> getHomeStream(String clubId, String lastItemTime) {
        return mService.homeStream(clubId, lastItemTime, STREAM_LIMIT);
    }

    /** A page of a social stream's posts (null stream: all streams). */
    public Single<List<MatchDayItem>> getSocialStreamFeeds(String stream, int page, int pageSize) {
        return getSocialStreamFeeds(stream, page, pageSize, null);
    }

    /** A page of a social stream's posts of one network (null: any network). */
    public Single<List<MatchDayItem>> getSocialStreamFeeds(String stream, int page, int pageSize, String network) {
        return mService.socialFeeds(stream, page, pageSize, network);
    }

    public Single<List<VideoModel>> getVideoList(int page, int pageSize) {
        return mService.videos(page, pageSize);
    }

    public Single<GalleryListContainer> getGallery() {
        return mService.galleries();
    }

    public Single<GalleryContainer> getGalleryDetail(long albumId, int page) {
        return mService.galleryImages(albumId, page, GALLERY_PAGE_SIZE);
    }

    public Single<MatchStatisticsContainer> getMatchStatistics(long matchId) {
        return mService.matchStatistics(matchId);
    }

    public Single<RankingContainer> getRanking(int tournamentId) {
        return mService.ranking(tournamentId);
    }

    /** The match with both line-ups and its substitutions, goals and cards. */
    public Single<LiveMatch> getMatchDetails(long matchId) {
        return mService.lineups(matchId);
    }

    public Single<SquadContainer> getSquad(int tournamentId, int teamId) {
        return mService.squad(tournamentId, teamId);
    }

    public Single<List<SquadModel>> getSquadList(int tournamentId, int teamId) {
        return getSquad(tournamentId, teamId).map(SquadContainer::getSquadList);
    }

    /** The club's matches of all tournaments, oldest first. */
    public Single<List<Match>> getMatches() {
        return mService.clubMatches(mClubId, null, null);
    }

    /** The club's last `past` matches already kicked off and its next `future` matches. */
    public Single<List<Match>> getMatches(int past, int future) {
        return mService.clubMatches(mClubId, past, future);
    }

    /** The club's matches of a tournament. */
    public Single<List<Match>> getTournamentMatches(int tournamentId) {
        return mService.tournamentMatches(tournamentId, mClubId, null);
    }

    /** All matches of a tournament's round. */
    public Single<List<Match>> getTournamentMatches(int tournamentId, int matchRoundId) {
        return mService.tournamentMatches(tournamentId, null, matchRoundId);
    }

    /** The club's schedule in a tournament. */
    public Single<List<Match>> getAllTeamMatches(int tournamentId) {
        return getTournamentMatches(tournamentId);
    }

    public Single<MatchData> getEventsWithConfig(long matchId) {
        return mService.events(matchId);
    }

    public Single<PlayerStatsContainer> getPlayerScrores(int tournamentId, int page, int pageSize) {
        return getPlayerScrores(tournamentId, page, pageSize, null);
    }

    /** Scorers (goals + assists) of the tournament, of one club if clubId is given. */
    public Single<PlayerStatsContainer> getPlayerScrores(int tournamentId, int page, int pageSize, String clubId) {
        return mService.scorers(tournamentId, page, pageSize, clubId);
    }

    public Single<PlayerStatsContainer> getPlayerGoals(int tournamentId, int page, int pageSize) {
        return getPlayerGoals(tournamentId, page, pageSize, null);
    }

    /** Goalscorers of the tournament, of one club if clubId is given. */
    public Single<PlayerStatsContainer> getPlayerGoals(int tournamentId, int page, int pageSize, String clubId) {
        return mService.goalscorers(tournamentId, page, pageSize, clubId);
    }

    public Single<FairplayContainer> getFairplay(int tournamentId) {
        return mService.fairplay(tournamentId);
    }

    public Single<List<NewsModel>> getNewsList(int page, int pageSize) {
        return mService.news(page, pageSize, null);
    }

    /** A page of the news of the feed the token names. */
    public Single<List<NewsModel>> getNewsWithToken(int page, int pageSize, String token) {
        return mService.news(page, pageSize, token);
    }

    public Single<SingleNewsContainer> getSingleNews(String clubId, String newsId) {
        return mService.singleNews(clubId, newsId);
    }

    public Single<WebContainer> getWebPage() {
        return mService.pages();
    }

    public Single<List<Magazine>> getMagazine(String feed) {
        return mService.magazines(feed);
    }

    /** Registers the push token with the enabled alert tags and the given locale. */
    public Single<String> registerAlerts(String locale) {
        final Map<String, Object> registration = new HashMap<>();
        registration.put("token", GCMPrefsHelper.getRegistrationId(mContext));
        registration.put("locale", locale);
        registration.put("tags", mContext instanceof AlertsTagInterface
                ? PreferenceUtils.getAlertsTags(((AlertsTagInterface) mContext).getAllTags()) : Collections.emptyList());
        return mService.register(registration);
    }
}
