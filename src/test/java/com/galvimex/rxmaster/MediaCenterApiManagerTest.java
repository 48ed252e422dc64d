/*
 * Collects request paths through mServer.emptyLoads and calls getNewsList(1, 10) three times: with
 * stage off, with stage on after resetService, and with stage off after another resetService. The
 * paths are expected in that order as /news, /stage/news, /news.
 */
package com.galvimex.rxmaster;

import static org.junit.Assert.assertEquals;

import com.galvimex.andbraunschweig.TestSupport;
import com.galvimex.andsportfive.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The API client follows the settings' stage switch when it is reset. */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterApiManagerTest {

    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    private MediaCenterApiManager mApi;

    @Before
    public void setUp() {
        mApi = SportfiveApi.getMediaCenterApiManager();
    }

    @Test
    public void resetServiceFollowsTheStageSetting() throws Exception {
        final List<String> paths = new CopyOnWriteArrayList<>();
        mServer.emptyLoads(paths);
        // blockingGet finishes each request before the setting changes, so each call runs under
        // the setting meant for it.
        mApi.getNewsList(1, 10).blockingGet();
        PreferenceUtils.setUseStage(true);
        mApi.resetService();
        mApi.getNewsList(1, 10).blockingGet();
        PreferenceUtils.setUseStage(false);
        mApi.resetService();
        mApi.getNewsList(1, 10).blockingGet();
        assertEquals(Arrays.asList("/news", "/stage/news", "/news"), paths);
    }
}
