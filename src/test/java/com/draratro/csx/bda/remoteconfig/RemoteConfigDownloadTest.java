/*
 * Runs the remote config downloader against a LoopbackConfigServer that is closed after each test.
 * In the first test, a first download fetches and parses the published JSON into a Flag, and a
 * second download is answered from cache. Once the clock passes the settings' timeout, a newly
 * published file is fetched. The second test shows that a resource the server lacks ends in
 * RETRY_OVER with the validator's default. Each test initializes SdkCore under its own name and
 * gets the client under that same name, so the two tests work with separate clients.
 */
package com.draratro.csx.bda.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.CsxTestContext;
import com.draratro.csx.bda.sdpcore.SdkCore;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The remote config job: a downloader fetches the resource's metadata list and file from its
 * server, verifies the file against the list's digest, parses it with the validator, and keeps
 * the result for the settings' validity time.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDownloadTest {

    /**
     * Parsed form of the published JSON: one boolean, read back by casting getParsedConfig() in
     * the assertions.
     */
    static final class Flag implements ParsedConfig {
        final boolean enabled;

        Flag(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * parseDefault gives Flag(false), which is what the missing-resource test expects once no file
     * could be fetched.
     */
    static final class FlagValidator implements RemoteConfigValidator {
        @Override
        public ParsedConfig parseDefault() {
            return new Flag(false);
        }

        @Override
        public ParsedConfig parse(String value) {
            // Malformed text, or a missing or non-boolean "enabled" entry, throws JSONException,
            // and null is returned in place of a Flag.
            try {
                return new Flag(new JSONObject(value).getBoolean("enabled"));
            } catch (JSONException e) {
                return null;
            }
        }
    }

    @Test
    public void configIsFetchedParsedAndServedFromCacheUntilItExpires() throws Exception {
        try (LoopbackConfigServer server = new LoopbackConfigServer()) {
            // The arguments are entity, resource and file name, then the content; the version
            // asserted later joins the first three with slashes:
            // "songpal/feature.json/feature-1.json".
            server.publish("songpal", "feature.json", "feature-1.json", "{\"enabled\":true}");
            SdkCore.getInstance().initialize(CsxTestContext.get(), "RemoteConfig");
            RemoteConfigClient client = RemoteConfigClient.getClient("RemoteConfig");
            client.initialize(false, new FlagValidator());
            // The timeout of 60 is what the 61-second clock advance below steps past; a retry
            // delay of 0 keeps retries from slowing the test.
            RemoteConfigDownloader downloader = client.getDownloader(new RemoteConfigSettings()
                    .setEntityId("songpal").setResourceName("feature.json")
                    .setAppName("SongPal").setAppVersion("1.0")
                    .setBaseUrl(server.base()).setCertificateUrl(server.base())
                    .setTimeout(60).setRetryDelay(0).setRetryCount(10));

            // download() returns a future; the 30-second bound makes a hung download fail the test
            // instead of blocking it.
            RemoteConfigDownloadResult first = downloader.download().get(30, TimeUnit.SECONDS);
            assertEquals(DownloadResult.SUCCESS, first.getResult());
            assertEquals(RemoteConfigObject.RemoteConfigStatus.NEW_CONFIG_FILE, first.getObject().getStatus());
            assertEquals(true, ((Flag) first.getObject().getParsedConfig()).enabled);
            assertEquals("songpal/feature.json/feature-1.json", first.getObject().getVersion());

            RemoteConfigDownloadResult cached = downloader.download().get(30, TimeUnit.SECONDS);
            assertEquals(RemoteConfigObject.RemoteConfigStatus.SAME_AS_PREVIOUS_CONFIG_FILE, cached.getObject().getStatus());
            // server.count tallies requests for one path, so a value still at 1 after two
            // downloads shows the second was not fetched.
            assertEquals("a valid cached config is served without asking the server", 1, server.count("/feature-1.json"));

            // Moving Robolectric's clock 61 s forward passes the 60 s timeout; the file is
            // published only afterwards, so NEW_CONFIG_FILE with enabled=false can only come from
            // a fresh fetch.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            server.publish("songpal", "feature.json", "feature-2.json", "{\"enabled\":false}");
            RemoteConfigDownloadResult renewed = downloader.download().get(30, TimeUnit.SECONDS);
            assertEquals(RemoteConfigObject.RemoteConfigStatus.NEW_CONFIG_FILE, renewed.getObject().getStatus());
            assertEquals(false, ((Flag) renewed.getObject().getParsedConfig()).enabled);
        }
    }

    @Test
    public void aResourceTheServerDoesNotHaveEndsInRetryOverWithTheValidatorsDefault() throws Exception {
        try (LoopbackConfigServer server = new LoopbackConfigServer()) {
            SdkCore.getInstance().initialize(CsxTestContext.get(), "RemoteConfig2");
            RemoteConfigClient client = RemoteConfigClient.getClient("RemoteConfig2");
            client.initialize(false, new FlagValidator());
            RemoteConfigDownloader downloader = client.getDownloader(new RemoteConfigSettings()
                    .setEntityId("songpal").setResourceName("missing.json")
                    .setAppName("SongPal").setAppVersion("1.0")
                    .setBaseUrl(server.base()).setCertificateUrl(server.base())
                    .setTimeout(60).setRetryDelay(0).setRetryCount(1));
            RemoteConfigDownloadResult result = downloader.download().get(30, TimeUnit.SECONDS);
            assertEquals(DownloadResult.RETRY_OVER, result.getResult());
            assertEquals(RemoteConfigObject.RemoteConfigStatus.ABSENT_CONFIG_FILE, result.getObject().getStatus());
            assertEquals(false, ((Flag) result.getObject().getParsedConfig()).enabled);
            // With retry count 1 there are two tries, and each asks two servers: 2 × 2 = 4
            // requests for the path.
            assertEquals("the primary and the fallback server are each asked once a try, one try and one retry", 4, server.count("/missing.json"));
        }
    }
}
