/*
 * Binds a list of DlnaContent entries to rows showing a title, a thumbnail and an optional option
 * button. getView picks one of two row layouts from the entry's service ID, caches the child views
 * in a ViewHolder, and fills the thumbnail from the image cache or with a type icon. Downloads are
 * requested only while the list is not scrolling. The scroll listener, which the owner attaches
 * through getScrollListener, redraws the rows when scrolling stops, and each finished download
 * redraws them again so cached bitmaps replace the icons.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.util.ImageViewUtil;
import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.List;

/**
 * DLNAブラウザの結果リスト用アダプタ
 */
public class DlnaContentAdapter extends BaseAdapter {

    private static final String logTag = DlnaContentAdapter.class.getSimpleName();

    public interface OptionClickListener {
        void onOptionClick(DlnaContent content);
    }

    private final ImageViewUtil imageUtil;
    /**
     * Shared with the caller: replaceItems changes this list in place rather than swapping the
     * reference.
     */
    final List<DlnaContent> contents;
    final LayoutInflater inflater;
    final OptionClickListener optionClickListener;
    final Handler handler;

    /**
     * Built once per inflated row and stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        final ImageView thumbnailView;
        final TextView titleView;
        final ImageButton optionButton;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.dlna_item_title);
            optionButton = (ImageButton) view.findViewById(R.id.dlna_item_option);
            thumbnailView = (ImageView) view.findViewById(R.id.dlna_item_thumbnail);
        }
    }

    /**
     * True during a touch scroll or a fling. While it is set, getView shows icons without starting
     * downloads.
     */
    private boolean scrolling;

    DlnaContentAdapter(Context context, List<DlnaContent> contents, OptionClickListener optionClickListener) {
        this.contents = contents;
        this.inflater = LayoutInflater.from(context);
        this.optionClickListener = optionClickListener;
        handler = new Handler();
        // imageCallback is already assigned at this point, because all field initializers run
        // before the constructor body wherever they appear in the file.
        imageUtil = new ImageViewUtil(imageCallback, 112, 112);
    }

    private final ImageViewUtil.Callback imageCallback = new ImageViewUtil.Callback() {
        @Override
        public void onImageLoaded(String url) {
            // Redraws every row so that getView picks up the newly cached bitmap.
            notifyDataSetChanged();
        }

        @Override
        public void onImageError(String url) {
            // Nothing to do.
        }
    };

    private void setPlaceholderImage(ImageView view, MetaData metaData) {
        int resId;
        // Audio, video, image and container objects each get their own icon; any other UPnP class
        // gets the default icon.
        switch (ObjectType.fromClassName(metaData.upnpClass)) {
            case ITEM_AUDIO:
                resId = R.drawable.dlna_icon_audio;
                break;
            case ITEM_VIDEO:
                resId = R.drawable.dlna_icon_video;
                break;
            case ITEM_IMAGE:
                resId = R.drawable.dlna_icon_image;
                break;
            case CONTAINER:
                resId = R.drawable.dlna_icon_folder;
                break;
            default:
                resId = R.drawable.dlna_icon_default;
                break;
        }
        view.setImageResource(resId);
    }

    void releaseImages() {
        // Only calls resumePendingDownloads on the image helper; no bitmaps are freed here.
        imageUtil.resumePendingDownloads();
    }

    AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Set new list to adapter.
     * To share the reference of list, use clear/addAll.
     *
     * @param items where to set
     */
    void replaceItems(List<DlnaContent> items) {
        // Does not notify the list, so callers must call notifyDataSetChanged afterwards.
        contents.clear();
        contents.addAll(items);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the redraw lets getView request the images it skipped during
            // the scroll.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scrolling = false;
                notifyDataSetChanged();
            } else {
                scrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which only ever returns 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MetaData metaData = contents.get(position).getMetaData();
        // Uses the same test as the layout choice in getView, so a recycled row always has the
        // layout its entry needs. Entries without metadata get type 0.
        return (metaData != null && "MUSIC_SERVICE_RADIKO".equals(metaData.serviceId)) ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as IDs, so an ID does not stay with its entry after replaceItems.
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        final DlnaContent content = contents.get(pos);
        final MetaData metaData = content.getMetaData();

        ViewHolder holder;
        // A recycled view already carries a holder for the right layout, because the list only
        // reuses views within the same view type.
        if(v == null){
            if (metaData != null && "MUSIC_SERVICE_RADIKO".equals(metaData.serviceId)) {
                v = inflater.inflate(R.layout.dlna_content_row_radiko, parent, false);
            } else {
                v = inflater.inflate(R.layout.dlna_content_row, parent, false);
            }
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.titleView.setText(content.getTitle());
        // Without metadata only the title is set. The option button is hidden and the thumbnail
        // shows the default icon.
        if (metaData == null) {
            SpLog.warn(logTag, "Empty meta!!!");
            holder.optionButton.setVisibility(View.INVISIBLE);
            holder.thumbnailView.setImageResource(R.drawable.dlna_icon_default);
            return v;
        }

        // A null optionData hides the button, an empty string shows it disabled, and any other
        // value enables it and passes this row's content to the listener.
        if (metaData.optionData != null) {
            holder.optionButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(metaData.optionData)) {
                holder.optionButton.setEnabled(true);
                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optionClickListener != null) {
                            optionClickListener.onOptionClick(content);
                        }
                    }
                });
            } else {
                holder.optionButton.setEnabled(false);
            }
        } else {
            holder.optionButton.setVisibility(View.INVISIBLE);
        }

        // Example: if an album art URI is not cached yet and the list is idle, the type icon is
        // shown and a download is requested; after onImageLoaded redraws, the cached bitmap is
        // shown instead.
        if (!TextUtils.isEmpty(metaData.albumArtUri)) {
            Bitmap image = imageUtil.getCachedBitmap(metaData.albumArtUri);
            if (image != null) {
                holder.thumbnailView.setImageBitmap(image);
            } else {
                setPlaceholderImage(holder.thumbnailView, metaData);

                if(!scrolling) {
                    imageUtil.requestImage(metaData.albumArtUri);
                }
            }
        } else {
            setPlaceholderImage(holder.thumbnailView, metaData);
        }
        return v;
    }
}
