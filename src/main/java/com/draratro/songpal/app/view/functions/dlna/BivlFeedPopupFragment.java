/*
 * Shows the items of a BIVL feed as an image list and opens the link of whichever item is tapped.
 * createArguments stores the feed as XML, onCreate parses it back, and onCreateView passes it to
 * showFeed once the list view exists. showFeed hides the progress bar, binds the items to the
 * adapter, and installs a click handler. The handler first reports the item's action to the
 * listener and then starts an ACTION_VIEW intent for the item's href. The adapter loads each
 * item's largest image into its row.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.upnp.bivl.BivlAction;
import com.draratro.songpal.upnp.bivl.BivlFeed;
import com.draratro.songpal.upnp.bivl.BivlFeedItem;

import java.util.List;

/**
 * Popup listing the items of a BIVL feed. The feed travels through the argument bundle as XML and
 * is parsed back in onCreate.
 */
public class BivlFeedPopupFragment extends Fragment {

    /**
     * Receives the action of a tapped item before the item's link is opened.
     */
    public interface EventListener {
        public void onAction(BivlAction action);
    }

    private ProgressBar progressBar = null;

    private ListView listView = null;

    private BivlFeedListAdapter adapter = null;

    /**
     * Set by onCreate from the arguments and replaced by each showFeed call; the click handler
     * reads items through the adapter, not through this field.
     */
    private BivlFeed feed = null;

    private EventListener listener = null;

    public void setListener(final EventListener listener) {

        this.listener = listener;

    }

    /**
     * Stores the feed as XML under "bivlFeedXml", the key onCreate reads back. The feed must be
     * non-null.
     */
    public static Bundle createArguments(final BivlFeed feed) {

        final Bundle bundle = new Bundle();

        bundle.putString("bivlFeedXml", feed.toXml());

        return bundle;
    }


    /**
     * Leaves feed null when there are no arguments or no XML string. In that case onCreateView
     * never calls showFeed, so the progress bar stays visible until showFeed is called.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {

            final String xml = args.getString("bivlFeedXml");

            if (xml != null) {
                this.feed = BivlFeed.parseXml(xml);
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.bivl_feed_popup, container, false);

        this.listView = (ListView) view.findViewById(R.id.bivl_feed_list);

        this.progressBar = (ProgressBar) view.findViewById(R.id.bivl_progress);

        // The feed parsed in onCreate can only be shown here, because showFeed needs listView to
        // be inflated first.
        if (this.feed != null) {
            showFeed(feed);
        }

        return view;
    }

    /**
     * Must run after onCreateView, because listView is used without a null check. The feed must be
     * non-null because getItems is called on it. progressBar is checked only so it can be hidden.
     */
    public void showFeed(final BivlFeed feed) {

        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);

        }

        this.feed = feed;

        this.adapter = new BivlFeedListAdapter(getActivity(), R.layout.bivl_feed_item, feed.getItems());

        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                final BivlFeedItem feedItem =
                        (BivlFeedItem) BivlFeedPopupFragment.this.adapter.getItem(index);

                // setListener must have been called before any row is tapped, because onAction is
                // called on the listener without a null check.
                BivlFeedPopupFragment.this.listener.onAction(feedItem.getAction());

                final Uri url = Uri.parse(feedItem.getHref());

                // The href is parsed into a Uri, and startActivity hands it to whichever activity
                // handles ACTION_VIEW for it.
                final Intent intent = new Intent(Intent.ACTION_VIEW, url);

                startActivity(intent);
            }
        });
    }

    /**
     * Binds feed items to rows. Each row shows only the item's largest image.
     */
    private static class BivlFeedListAdapter extends ArrayAdapter<BivlFeedItem> {

        final private Context context;

        final private Handler handler = new Handler();

        private static class ViewHolder {
            ImageView imageView = null;
        }

        BivlFeedListAdapter(Context context, int resourceId, List<BivlFeedItem> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {

            // Inflates a row only when the list supplies no recycled view. The ViewHolder stored
            // as the tag saves the findViewById lookup when a row is reused.
            if (view == null) {

                view = LayoutInflater.from(context).inflate(R.layout.bivl_feed_item, parent, false);

                final ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.bivl_feed_image);
                view.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            final BivlFeedItem bivlFeedItem = getItem(position);

            // The result is dereferenced directly, so every item in the feed needs at least one
            // image.
            final BivlFeedItem.FeedImg img = bivlFeedItem.getLargestImage();

            ImageViewUtil.loadImage(holder.imageView, img.url);

            return view;
        }
    }


}
