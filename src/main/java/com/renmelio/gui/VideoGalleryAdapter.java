/*
 * Fills a grid of video thumbnails from MediaItem objects and sizes each cell from the pixel width
 * given to the constructor. Each cell is size wide and three quarters of size tall, and the play
 * overlay is a square one fifth of size. These layout params are set only when a cell is first
 * inflated, and recycled cells already carry them. Thumbnails go through the
 * lazyImageLoaderReverse loader, with the video_blank drawable passed as the placeholder.
 */
package com.renmelio.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.MediaItem;

import java.util.List;
import java.util.Vector;

public class VideoGalleryAdapter extends BaseAdapter {
    private Context context;
    private List<MediaItem> contentItems = new Vector<>();
    private Drawable photoHolder;
    /**
     * Cell width in pixels, which also sets the cell height and the size of the play overlay.
     */
    private int size;
    private int itemResourceId;

    private LayoutInflater mInflater;

    public VideoGalleryAdapter(Context c, List<MediaItem> contentItems, int size) {
        context = c;
        mInflater = LayoutInflater.from(c);
        itemResourceId = R.layout.video_gallery_item;
        this.contentItems = contentItems;
        photoHolder = c.getResources().getDrawable(R.drawable.video_blank);
        this.size = size;
    }

    public void setContent(Vector<MediaItem> contentItems) {
        this.contentItems = contentItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contentItems != null && contentItems.size() > 0 ? contentItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MediaItem photo = contentItems.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(itemResourceId, null);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
    		holder.layPlay = (LinearLayout) convertView.findViewById(R.id.layPlay);
    		// AbsListView.LayoutParams is the type that list and grid parents expect for their
    		// children; for size 400 the cell becomes 400 by 300, and the cast drops any fraction.
    		convertView.setLayoutParams(new AbsListView.LayoutParams(size, (int) (size * 0.75)));
    		ViewGroup.LayoutParams layoutParams = holder.layPlay.getLayoutParams();
    		// Integer division makes the overlay side size / 5 rounded down, so size 400 gives an
    		// overlay of 80 by 80 and size 402 also gives 80.
    		layoutParams.height = size / 5;
    		layoutParams.width = size / 5;
    		holder.layPlay.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getThumbnailHires supplies the URL, and the blank video drawable is passed as the
        // loader's placeholder argument.
        AnjiApplication.lazyImageLoaderReverse.DisplayImage(photo.getThumbnailHires(), photoHolder, holder.imgThumb);

        return convertView;
    }

    static class ViewHolder {
        ImageView imgThumb;
        LinearLayout layPlay;

    }
}
