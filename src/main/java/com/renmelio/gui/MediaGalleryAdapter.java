/*
 * Supplies square thumbnail cells for a list of media items. Each cell is one ImageView, size
 * pixels on each side, filled with the item's high-resolution thumbnail through the application's
 * lazyImageLoaderReverse. The blank photo drawable is loaded once and passed with every request.
 * setContent replaces the list and refreshes the view.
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

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.MediaItem;

import java.util.List;
import java.util.Vector;

public class MediaGalleryAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView imgThumb;
	}
	
	private List<MediaItem> contentItems = new Vector<MediaItem>();

	private Context context;
	private LayoutInflater mInflater;
	private int itemResourceId;
	
	private Drawable photoHolder; 
	/**
	 * Cell edge in pixels, applied as layout params when a cell is first inflated.
	 */
	private int size;
	
	public MediaGalleryAdapter(Context context, List<MediaItem> contentItems, int size) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.itemResourceId = R.layout.gallery_item;
		this.contentItems = contentItems;
		// Loaded once here and handed to the loader with every thumbnail request.
		photoHolder = context.getResources().getDrawable(R.drawable.photo_blank);
		this.size = size;
	}
	
	public void setContent(Vector<MediaItem> contentItems) {
		this.contentItems = contentItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (contentItems == null) ? 0 : (contentItems.size() > 0) ? contentItems.size() : 0;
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
		// Read before any view is bound, so a position past the end of the list throws here.
		MediaItem item = contentItems.get(position);
		
		View holder;
		ViewHolder viewHolder;

		if (convertView == null) {
			holder = mInflater.inflate(itemResourceId, null);

			viewHolder = new ViewHolder();
			viewHolder.imgThumb = (ImageView) holder.findViewById(R.id.imgThumb);
			// Inflating without a parent gives no layout params, so they are set here; recycled
			// cells keep the ones from their first inflation.
			holder.setLayoutParams(new AbsListView.LayoutParams(size, size));
			holder.setTag(viewHolder);
		} else {
			holder = convertView;
			viewHolder = (ViewHolder) holder.getTag();
		}

		// загрузка картинки из интернета
		AnjiApplication.lazyImageLoaderReverse.DisplayImage(item.getThumbnailHires(), photoHolder, viewHolder.imgThumb);	
		
		return holder;
	}
}
