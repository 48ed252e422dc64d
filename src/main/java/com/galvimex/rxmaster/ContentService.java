/*
 * Declares the content server's endpoints for Retrofit. Each method maps to one relative path
 * under the client's base URL and returns a Single of the response parsed from JSON into the model
 * type. Path parameters fill the braces in the path and query parameters are appended, while the
 * single POST sends its map as the JSON body. Boxed Integer and String query parameters let
 * callers pass null to omit a filter.
 */
package com.galvimex.rxmaster;

import com.galvimex.andsportfive.bo.Magazine;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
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
import com.galvimex.sportfive.model.stream.StreamContainer;
import com.galvimex.sportfive.model.video.VideoModel;
import com.galvimex.sportfive.model.web.WebContainer;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The content server's REST paths (Retrofit); null query values are left out. */
interface ContentService {

    /**
     * before is a cursor for paging back by item time; null asks for the newest page, and limit
     * caps the page size.
     */
    @GET("clubs/{clubId}/stream")
    Single<StreamContainer> homeStream(@Path("clubId") String clubId, @Query("before") String before, @Query("limit") int limit);

    /**
     * past and future are boxed so that null omits them; the client passes both as null to get all
     * of the club's matches.
     */
    @GET("clubs/{clubId}/matches")
    Single<List<Match>> clubMatches(@Path("clubId") String clubId, @Query("past") Integer past, @Query("future") Integer future);

    @GET("clubs/{clubId}/news/{newsId}")
    Single<SingleNewsContainer> singleNews(@Path("clubId") String clubId, @Path("newsId") String newsId);

    /**
     * A null stream or network drops that filter.
     */
    @GET("social/feeds")
    Single<List<MatchDayItem>> socialFeeds(@Query("stream") String stream, @Query("page") int page, @Query("pageSize") int pageSize,
                                           @Query("network") String network);

    @GET("videos")
    Single<List<VideoModel>> videos(@Query("page") int page, @Query("pageSize") int pageSize);

    @GET("galleries")
    Single<GalleryListContainer> galleries();

    /**
     * page and pageSize page through one album's images.
     */
    @GET("galleries/{id}/images")
    Single<GalleryContainer> galleryImages(@Path("id") long albumId, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("matches/{id}/statistics")
    Single<MatchStatisticsContainer> matchStatistics(@Path("id") long matchId);

    @GET("matches/{id}/lineups")
    Single<LiveMatch> lineups(@Path("id") long matchId);

    @GET("matches/{id}/events")
    Single<MatchData> events(@Path("id") long matchId);

    @GET("tournaments/{tid}/ranking")
    Single<RankingContainer> ranking(@Path("tid") int tournamentId);

    @GET("tournaments/{tid}/teams/{teamId}/squad")
    Single<SquadContainer> squad(@Path("tid") int tournamentId, @Path("teamId") int teamId);

    /**
     * Either filter can be null: the client sends clubId without round for a club's schedule, and
     * round without clubId for a whole round.
     */
    @GET("tournaments/{tid}/matches")
    Single<List<Match>> tournamentMatches(@Path("tid") int tournamentId, @Query("clubId") String clubId, @Query("round") Integer round);

    /**
     * A null clubId drops the club filter and covers the whole tournament.
     */
    @GET("tournaments/{tid}/scorers")
    Single<PlayerStatsContainer> scorers(@Path("tid") int tournamentId, @Query("page") int page, @Query("pageSize") int pageSize,
                                         @Query("clubId") String clubId);

    /**
     * A null clubId drops the club filter and covers the whole tournament.
     */
    @GET("tournaments/{tid}/goalscorers")
    Single<PlayerStatsContainer> goalscorers(@Path("tid") int tournamentId, @Query("page") int page, @Query("pageSize") int pageSize,
                                             @Query("clubId") String clubId);

    @GET("tournaments/{tid}/fairplay")
    Single<FairplayContainer> fairplay(@Path("tid") int tournamentId);

    /**
     * A null token gives the general news list; a token selects one feed.
     */
    @GET("news")
    Single<List<NewsModel>> news(@Query("page") int page, @Query("pageSize") int pageSize, @Query("token") String token);

    @GET("pages")
    Single<WebContainer> pages();

    @GET("magazines/{feed}")
    Single<List<Magazine>> magazines(@Path("feed") String feed);

    /**
     * The map is serialised as the JSON request body; the client fills in token, locale and tags.
     */
    @POST("push/registrations")
    Single<String> register(@Body Map<String, Object> registration);
}
