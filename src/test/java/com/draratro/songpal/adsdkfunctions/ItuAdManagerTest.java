/*
 * Drives ItuAdManager against a local HTTP server and records, in order, every request and view
 * callback as a string in one shared list. The tests compare that list whole. Each test builds a
 * client for a request mode, hands it to request, and pumps the main looper until a callback
 * lands. It then checks the list status, the parsed items and the query the server saw. The first
 * test also lays out a RecyclerView by hand with framework layouts so it can tap a row. The other
 * tests cover empty or failed answers, a missing ad id, and a second request made before the first
 * is answered.
 */
package com.draratro.songpal.adsdkfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.adsdkfunctions.client.InformationToUserClientAndroid;
import com.draratro.songpal.adsdkfunctions.client.ItuListResIdHolder;
import com.draratro.songpal.adsdkfunctions.common.AdContentsAreaSize;
import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdListStatus;
import com.draratro.songpal.adsdkfunctions.common.AdMetaDataType;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdRequestMode;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;
import com.draratro.songpal.adsdkfunctions.itu.ItuAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The information list (ITU) is asked of the ad server (loopback here), handed to the screens'
 * listeners, shown in a list and opened item by item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItuAdManagerTest {

    /**
     * Holds three ads; the last has no questionnaireId, and the list test expects only two rows.
     * The expectedAns value is itself JSON kept as a string, so its quotes are escaped once for
     * JSON and again for Java.
     */
    private static final String TWO_ITEMS = "{\"ads\":["
            + "{\"title\":\"Your opinion\",\"extras\":{\"questionnaireId\":\"q-1\",\"isRead\":\"false\","
            + "\"contents_type\":\"questionnaire\",\"expectedAns\":\"{\\\"q1\\\":[\\\"a\\\"]}\"}},"
            + "{\"title\":\"New firmware\",\"extras\":{\"questionnaireId\":\"i-2\",\"isRead\":\"true\","
            + "\"contents_type\":\"information\"}},"
            + "{\"title\":\"no id\",\"extras\":{\"contents_type\":\"information\"}}]}";

    /** The list is built from framework layouts: a list item with its text view. */
    private static final ItuListResIdHolder IDS = new ItuListResIdHolder() {
        // 0 is the framework's null resource id, used for every style and colour getter.
        @Override public int getHeaderStyleId() { return 0; }
        @Override public int getDividerColorId() { return 0; }
        // simple_list_item_1 holds a single TextView with id text1, so of these ids only the name
        // view's is found in a row.
        @Override public int getMainLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public int getNameViewId() { return android.R.id.text1; }
        @Override public int getSubtitleStyleId() { return 0; }
        @Override public int getListViewId() { return android.R.id.list; }
        @Override public int getTextColorId() { return 0; }
        @Override public int getIconViewId() { return android.R.id.icon; }
        @Override public int getImageViewId() { return android.R.id.icon1; }
        @Override public int getItemLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public int getButtonViewId() { return android.R.id.button1; }
        @Override public int getCheckViewId() { return android.R.id.checkbox; }
    };

    private LoopbackAdServer server;
    private Activity activity;
    private ItuAdManager manager;
    /**
     * One ordered log shared by both listeners, so callback order across them can be asserted.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Items passed to onItemLoaded, kept as objects so identity can be checked against
     * getCurrentItem.
     */
    private final List<AdItemData> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LoopbackAdServer();
        System.setProperty("songpal.ad.server", server.url());
        // A resumed plain activity, used as the client's context and later as the host of the
        // hand-built list.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ItuAdManager();
        // Logged as "response <result> <itemLoaded>" so the two flags show up in the asserted
        // strings.
        manager.addRequestListener(new ItuRequestListener() {
            @Override
            public void onResponse(boolean result, boolean itemLoaded) {
                events.add("response " + result + " " + itemLoaded);
            }

            @Override
            public void onRequestError(AdRequestError error) {
                events.add("error " + error);
            }
        });
        manager.addViewEventListener(new ItuViewEventListener() {
            @Override public void onViewReady() { events.add("ready"); }
            @Override public void onViewError(AdViewError errorType) { events.add("view error " + errorType); }
            @Override public void onViewStateChanged(AdViewState state) { events.add("state " + state); }
            @Override public void onViewCode(int sourceCode) { events.add("code " + sourceCode); }
            @Override public void onViewDismissed() { events.add("dismissed"); }
            @Override public void onItemLoaded(AdItemData data) { opened.add(data); }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("songpal.ad.server");
        server.close();
    }

    /**
     * Builds a client for the given mode with a 320x480 area. The ad id passed here is later
     * expected in the request query as client_id.
     */
    private InformationToUserClientAndroid client(AdRequestMode mode) {
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("model", "SRS-X1");
        return InformationToUserClientAndroid.create("placement-itu", "space-itu", activity, "ad-id-1", IDS, mode,
                new AdContentsAreaSize(320, 480), "Information", Arrays.asList("tag-a"), keyValues, true);
    }

    @Test
    public void informationListIsShownAndOpenedItemBecomesRead() throws Exception {
        server.body = TWO_ITEMS;
        manager.request(client(AdRequestMode.LIST));
        // The condition is checked only after a full idle of the main looper, so all three
        // callbacks asserted next must be posted by then.
        MainLooperWait.until(() -> !events.isEmpty());

        assertEquals(Arrays.asList("ready", "response true true", "code 2"), events);
        assertEquals(AdListStatus.DISCOVERED, manager.getListStatus());
        assertTrue(manager.hasContents());
        List<AdItemData> items = manager.getItems();
        assertEquals("q-1", items.get(0).getItemId());
        assertEquals(AdMetaDataType.QUESTIONNAIRE, items.get(0).getMetaDataType());
        // The string "false" of isRead arrives as a false read flag, and "true" as true below.
        assertFalse(items.get(0).getRead());
        assertEquals("New firmware", items.get(1).getLabel());
        assertTrue(items.get(1).getRead());
        assertTrue(server.requests.get(0).getQuery().contains("client_id=ad-id-1"));

        // the list shows both items; tapping the first opens it
        RecyclerView list = new RecyclerView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        ((InformationToUserClientAndroid) manager.getClient()).setRecyclerView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Your opinion", first.getText().toString());

        // Tapping the unread first item hands it to onItemLoaded, makes it current, flips it to
        // read and logs a READ state.
        list.getChildAt(0).performClick();
        assertEquals(1, opened.size());
        assertSame(opened.get(0), manager.getCurrentItem());
        assertTrue(manager.getCurrentItem().getRead());
        assertTrue(events.contains("state READ"));
    }

    @Test
    public void noInformationAndBadRequestsAreReported() throws Exception {
        // Nothing has been asked yet, so the status is UNKNOWN.
        assertEquals(AdListStatus.UNKNOWN, manager.getListStatus());
        // The only ad has no questionnaireId, so the answer counts as empty: no view callbacks,
        // just NOT_EXIST_AD and NOT_DISCOVERED.
        server.body = "{\"ads\":[{\"title\":\"no id\",\"extras\":{}}]}";
        manager.request(client(AdRequestMode.DIALOG));
        MainLooperWait.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error NOT_EXIST_AD"), events);
        assertEquals(AdListStatus.NOT_DISCOVERED, manager.getListStatus());
        assertFalse(manager.hasContents());

        // The log is emptied so the next wait needs a new event.
        events.clear();
        // A 503 status gives NETWORK_ERROR rather than the empty-answer error.
        server.status = 503;
        manager.request(client(AdRequestMode.LIST));
        MainLooperWait.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error NETWORK_ERROR"), events);

        // without an ad id no client is made
        assertNull(InformationToUserClientAndroid.create("placement-itu", "space-itu", activity, null, IDS,
                AdRequestMode.LIST, null, "Information", null, null, true));
    }

    @Test
    public void newArrivalsAreClearedAndReplacedRequestIsIgnored() throws Exception {
        server.body = TWO_ITEMS;
        InformationToUserClientAndroid first = client(AdRequestMode.DISCOVERY_INFO);
        // The second request is made straight after, before the looper runs, so the first can
        // still be pending.
        manager.request(first);
        // a second request replaces the first before any answer arrives
        manager.request(client(AdRequestMode.DISCOVERY_INFO));
        // Waits for the last callback of one answer rather than the first, and the full-list check
        // below then allows only one set of callbacks.
        MainLooperWait.until(() -> events.contains("code 2"));
        // In this mode the first flag of the response is false where the LIST test saw true, while
        // the item flag stays true.
        assertEquals(Arrays.asList("ready", "response false true", "code 2"), events);

        manager.removeNewArrivalStatus();
        // This includes q-1, which arrived unread.
        for (AdItemData item : manager.getItems()) {
            assertTrue(item.getRead());
        }
    }
}
