/*
 * Shows a fixed number of square grid cells. The first cells get thumbnails that Universal Image
 * Loader downloads for the IDs in a JSONArray, and cells past the end of the array get a no-photo
 * placeholder. The constructor stores the IDs, the column count and the total cell count, builds
 * caching display options, and initializes the shared ImageLoader singleton if no other code has
 * done so. getView recycles cells through a ViewHolder tag, sizes each cell from the screen width,
 * and then picks the placeholder or the download by position.
 */
package com.cynolix.yaye.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.ViewUtil;

import org.json.JSONArray;

public class GridChunkAdapter extends BaseAdapter {
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	/**
	 * Thumbnail IDs; each one becomes the name parameter of a download URL.
	 */
	JSONArray activityid;
	/**
	 * Number of columns that the screen width is split across in getView.
	 */
	int columno;
	int size;
	/**
	 * Total cell count returned by getCount, which can be larger than the number of IDs; the extra
	 * cells show the placeholder.
	 */
	private final int count;
	private int difference;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private class ViewHolder {
        ImageView imageview_grid_chunk;
        ProgressBar image_progress;
    }

	
	public GridChunkAdapter(Context context, JSONArray activityid,int column,int count) {
		super();
		this.context = context;
		this.activityid = activityid;
		this.columno=column;
		this.count=count;
		// Cells without an ID, for example count 9 with 4 IDs gives 5.
		difference = count - activityid.length();
		size =activityid.length();
        // IMAGE LOADER CODE TO ASYNCHRONOUS LOADING AND CACHING

        options = new DisplayImageOptions.Builder()

                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
        // Initialization happens only if the singleton is not yet configured, so an existing
        // configuration is kept and these options become the defaults only on first use.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .writeDebugLogs()
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Items have no backing objects or ids; getView works only from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new row is inflated and its holder stored as the tag only when there is no recycled
        // view; recycled rows reuse the stored holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = View.inflate(context, R.layout.row_grid_chunk, null);
            viewHolder.imageview_grid_chunk = (ImageView) convertView.findViewById(R.id.img_row_grid_chunk);
            viewHolder.image_progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Square cells sized to fit the screen width across the columns
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Padding is (columns*3 + 40) passed through ViewUtil.convertDpToPixel; with 3 columns
        // that is 49, and if it yields 98 px on a 1080 px wide screen, each cell is (1080-98)/3 =
        // 327 px by integer division.
        int padd = ViewUtil.convertDpToPixel((columno*3)+40, context);
        int width = displaymetrics.widthPixels;
        int w=(width-padd);
        w = w / columno;
        // Height and width get the same value so every cell is square.
        viewHolder.imageview_grid_chunk.getLayoutParams().height = w;
        viewHolder.imageview_grid_chunk.getLayoutParams().width = w;

        final ViewHolder finalViewHolder = viewHolder;

        try {

            // Positions past the last ID, or position 0 when there are no IDs, get the no-photo
            // drawable and a hidden spinner.
            if (position >= activityid.length() || (position == 0 && activityid.length() == 0)) {
                viewHolder.imageview_grid_chunk.setImageResource(R.drawable.no_photo);
                viewHolder.image_progress.setVisibility(View.GONE);
                size = size+1;
            }

            // A download is attempted whenever the array is not empty, even for positions past its
            // end; there activityid.get(position) throws a JSONException, which the catch below
            // takes, so those cells keep the placeholder.
            if(activityid.length() > 0) {
                // Passing false stops the loader from reading the view's measured size when it
                // scales the image.
                ImageAware imageAware = new ImageViewAware(viewHolder.imageview_grid_chunk, false);

                // Request URL form: FILE_DOWNLOAD?type=download&mime=thumb&name=<id>.png.
                imageLoader.displayImage(Urls.FILE_DOWNLOAD + "?type=download&mime=thumb" + "&" +
                        "name=" + activityid.get(position) + ".png", imageAware, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Called when image loading task starts
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // Called when an error occurred while loading image
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Called when image is ready to display
                        finalViewHolder.image_progress.setVisibility(View.GONE);

                        finalViewHolder.imageview_grid_chunk.setImageBitmap(bitmap);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // Called when image loading task was cancelled.
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions are caught per cell, so one bad entry does not stop the other cells from
            // being returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
