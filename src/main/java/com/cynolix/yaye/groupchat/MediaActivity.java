/*
 * Shows a group's chat and activity images both as a thumbnail grid and as a swipeable pager,
 * backed by one list that onCreate loads once from the database. Tapping a thumbnail selects the
 * same index in the pager and animates the expandMe container from the thumbnail's on-screen
 * bounds up to the full root view. The close, back and action bar back buttons animate it back to
 * the saved bounds and hide it. The pager's current page, kept in scrollPosition, decides which
 * image file the share actions send. Zoom-in leaves thumbView, startBounds and startScaleFinal for
 * zoom-out to read, so zoomImageFromThumb must run before onExpendedImageClick.
 */
package com.cynolix.yaye.groupchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.GroupAlbumActionBar;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.adapters.AlbumScrollerAdapter;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last path computed by getSharePath and is overwritten on every call.
     */
    private String sharePath;
    /**
     * Index into images of the page last selected in the pager. It starts at 0 and only
     * onPageSelected changes it.
     */
    private int scrollPosition;
    /**
     * Both the grid adapter and the pager adapter are given this one list, so a grid position is
     * also used as a page index.
     */
    private List<MessageModel> images;
    private GridView list_album;
    /**
     * Static, so each onCreate overwrites the value seen by every instance of this activity.
     */
    public static String mGroupId;
    private TextView imageHeader;
    public static String mGroupName;
    private ViewPager albumScroller;
    private RelativeLayout root_view;
    private View thumbView;
    /**
     * Thumbnail bounds relative to root_view's origin, widened or heightened by zoomImageFromThumb
     * to match the root's aspect ratio.
     */
    private Rect startBounds;
    private Rect finalBounds;
    /**
     * Scale at which zoom-in started, reused as the end scale of zoom-out.
     */
    private float startScaleFinal;
    private Point globalOffset;
    private static final int INSTAGRAM_POST_COMPLETED = 0;
    /**
     * Duration in milliseconds for both zoom directions.
     */
    private long mShortAnimationDuration = 200;
    private RelativeLayout expandMe;
    /**
     * The running zoom animation, or null. It is cancelled before another starts so that two sets
     * never drive expandMe at once.
     */
    private Animator mCurrentAnimator;
    /**
     * Holder for the row being bound. It is shared by the adapter and replaced on every getView
     * call.
     */
    private ViewHolder viewHolder;

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * Chooses the file by TYPE: "image" entries use the chat image path for the message id, and
     * any other type uses the activity image path. The position must be a valid index into images.
     */
    public String getSharePath(int position) {
        MessageModel model = images.get(position);
        sharePath = model.getTYPE().equals("image")
                ? PhotoUtils.getChatImagePath(model.getMESSAGEID())
                : PhotoUtils.getActivityImagePath(model.getACTIVITY_ID());
        return sharePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail);
        albumScroller = (ViewPager) findViewById(R.id.albumScroller);
        expandMe = (RelativeLayout) findViewById(R.id.expandMe);
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        list_album = (GridView) findViewById(R.id.list_album);
        mGroupId = getIntent().getStringExtra("grpupid");
        imageHeader = (TextView) findViewById(R.id.imageHeader);
        mGroupName = getIntent().getStringExtra("groupName");
        GroupAlbumActionBar.addAction(this, mGroupName);
        // Relies on addAction having installed the custom action bar view that contains R.id.back.
        // That view goes through onBackClick, so an open zoom is closed before the activity is
        // left.
        getSupportActionBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

        DataBase base = new DataBase(this);
        // Loaded once. The grid and the pager do not refresh if the table changes later.
        images = base.selectGroupChatImages(mGroupId);

        MediaChatAdapter adapter = new MediaChatAdapter();
        list_album.setAdapter(adapter);
        albumScroller.setAdapter(new AlbumScrollerAdapter(getSupportFragmentManager(), images));
        albumScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

                // Recorded so the share actions send the image on screen.
                setScrollPosition(i);
                // The pattern gives a month abbreviation, two spaces, a two-digit day, a comma and
                // the year, in English whatever the device locale.
                SimpleDateFormat format = new SimpleDateFormat("MMM  dd, yyyy", Locale.ENGLISH);
                MessageModel model = images.get(i);
                String name = "";
                // DIRECTION "FROM" shows the sender's local name. Any other value is shown as
                // "You".
                if (model.getDIRECTION().equals("FROM")) {
                    name = model.getFROM_LOCAL_NAME();
                } else {
                    name = "You";
                }
                // TIMESTAMP is parsed as epoch milliseconds, and parseLong throws
                // NumberFormatException if it is not numeric.
                imageHeader.setText(name + "/ " + format.format(new Date(Long.parseLong(model.getTIMESTAMP()))));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Sends the current page's file as an ACTION_SEND image through a system chooser, with empty
     * text, title and subject extras.
     */
    public void onShareClick(View ve) {
        File imageFileToShare = new File(getSharePath(getScrollPosition()));
        Uri uri = Uri.fromFile(imageFileToShare);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        Intent shareIntent = Intent.createChooser(share, "Share Image");
        startActivity(shareIntent);
    }

    /**
     * Reverses the zoom. Each animator is given only an end value, so it starts from the view's
     * current property and a zoom-in cancelled midway still collapses smoothly. The view argument
     * is not read.
     */
    public void onExpendedImageClick(View view) {
        if (mCurrentAnimator != null) {
            // Cancelling a running zoom-in fires its onAnimationCancel, which clears
            // mCurrentAnimator before this set replaces it.
            mCurrentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expandMe, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            // End and cancel do the same work, so the thumbnail becomes visible again and expandMe
            // hides even when a new zoom interrupts this one; the new zoom then sets its own
            // thumbnail's alpha afterwards.
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                expandMe.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                expandMe.setVisibility(View.GONE);
                mCurrentAnimator = null;

            }
        });
        set.start();
        // Stored so a later zoom or collapse can cancel it.
        mCurrentAnimator = set;


    }

    /**
     * Measures the thumbnail and the root in root_view-relative coordinates, grows the thumbnail
     * rectangle to the root's aspect ratio, and animates expandMe from that rectangle at
     * startScale to the root bounds at scale 1.
     */
    public void zoomImageFromThumb(final View thumbView) {

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();

        }
        this.thumbView = thumbView;
        startBounds = new Rect();
        finalBounds = new Rect();
        globalOffset = new Point();
        // getGlobalVisibleRect returns window coordinates. Offsetting both rectangles by the
        // root's global offset makes them relative to root_view's origin.
        thumbView.getGlobalVisibleRect(startBounds);
        root_view.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;
        // Example: a 1080x1920 root (ratio 0.5625) and a 540x540 thumb (ratio 1) take the else
        // branch, giving startScale 540/1080 = 0.5, startHeight 960, deltaHeight 210; top moves up
        // by 210 and bottom moves down by 210. A root wider than the thumb uses the first branch
        // and widens the rectangle instead. The compound assignments truncate fractional deltas to
        // int.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hides the thumbnail so that only the expanding copy is seen.
        thumbView.setAlpha(0f);
        expandMe.setVisibility(View.VISIBLE);
        // A top-left pivot makes scaling keep expandMe's top-left corner at its X/Y, so the X/Y
        // and scale animators together map it onto startBounds.
        expandMe.setPivotX(0f);
        expandMe.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expandMe, View.X,
                        startBounds.left, finalBounds.left))

                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator
                        .ofFloat(expandMe,
                                View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);

        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
        // Saved for onExpendedImageClick to shrink back to.
        startScaleFinal = startScale;


    }

    public void onCloseClick(View view) {
        onExpendedImageClick(view);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Collapses an open zoom, and only leaves the activity when nothing is expanded.
     */
    public void onBackClick(View v) {
        if (expandMe.getVisibility() == View.VISIBLE) {
            onExpendedImageClick(albumScroller);
        } else
            super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (expandMe.getVisibility() == View.VISIBLE) {
            onExpendedImageClick(albumScroller);
        } else
            super.onBackPressed();
    }

    /**
     * When Util reports the target app is installed, sends the current page's image as ACTION_SEND
     * restricted to that app's package. Otherwise it opens the app's store listing.
     */
    public void onShareFacebookClick(View v) {
        if (Util.isFacebookInstalled(MediaActivity.this)) {
            try {
                File imageFileToShare = new File(getSharePath(getScrollPosition()));
                Uri uri = Uri.fromFile(imageFileToShare);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "Yaye !");
                share.putExtra(Intent.EXTRA_TITLE, "Yaye !");
                share.putExtra(Intent.EXTRA_SUBJECT, "Yaye !");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setPackage("com.facebook.katana");
                startActivityForResult(share, 0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.facebook.katana")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.facebook.katana")));
            }
        }
    }

    /**
     * Same flow as onShareFacebookClick, but for a different app package, with empty text extras
     * and its own request code constant.
     */
    public void onShareInstagramClick(View v) {
        if (Util.isInstagramInstalled(MediaActivity.this)) {
            try {
                File imageFileToShare = new File(getSharePath(getScrollPosition()));
                Uri uri = Uri.fromFile(imageFileToShare);
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, "");
                share.putExtra(Intent.EXTRA_TITLE, "");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setPackage("com.instagram.android");
                startActivityForResult(share, INSTAGRAM_POST_COMPLETED);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            try {

                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("market://details?id=com.instagram.android")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
            }
        }
    }

    /**
     * Grid adapter over images that reuses row views through a ViewHolder stored as the view's
     * tag.
     */
    private class MediaChatAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view. The tag keeps the holder, so
            // findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MediaActivity.this).inflate(
                        R.layout.album_adapter, null);
                viewHolder.Images1 = (ImageView) convertView.findViewById(R.id.Images1);
                viewHolder.Images1_header = (TextView) convertView.findViewById(R.id.Images1_header);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MessageModel model = images.get(position);

            // One fixed sender name gets a bundled drawable instead of an image file.
            if (model.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)")) {
                viewHolder.Images1.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.running_chunks));
            } else if (model.getTYPE().equals("image")) {
                String path = PhotoUtils.getChatImagePath(model.getMESSAGEID());
                setImageRequiredBitmap(new File(path), viewHolder.Images1);
            } else {
                String path = PhotoUtils.getActivityImagePath(model.getACTIVITY_ID());
                setImageRequiredBitmap(new File(path), viewHolder.Images1);
            }

            if (model.getDIRECTION().equals("FROM")) {
                viewHolder.Images1_header.setText(model.getFROM_LOCAL_NAME());
            } else {
                viewHolder.Images1_header.setText("You");
            }

            // A new listener is set on every bind and captures the current position, so recycled
            // rows act on the item they now show.
            viewHolder.Images1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel model = images.get(position);

                    // Any exception from selecting the page falls back to page 0.
                    try {
                        albumScroller.setCurrentItem(position);
                    } catch (Exception e) {
                        albumScroller.setCurrentItem(0);
                    }

                    // Zoom starts after the page is selected, so the expanded pager shows the
                    // tapped image.
                    zoomImageFromThumb(v);

                    // The header is set here as well, because ViewPager fires no onPageSelected
                    // when the tapped item is already the current page.
                    SimpleDateFormat format = new SimpleDateFormat("MMM  dd, yyyy", Locale.ENGLISH);
                    String name = "";
                    if (model.getDIRECTION().equals("FROM")) {
                        name = model.getFROM_LOCAL_NAME();
                    } else {
                        name = "You";
                    }
                    imageHeader.setText(name + "/ " + format.format(new Date(Long.parseLong(model.getTIMESTAMP()))));

                }

            });
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView Images1;
        TextView Images1_header;
    }

    /**
     * Decodes the file sampled to about half the screen width, then sizes the view. Example with a
     * screen width of 1080, so SEL_IMG_SIZE is 540: a 400x600 bitmap (ratio 0.74) is
     * centre-cropped to 400x400 from y 100 into a 540x540 view; a 1080x720 bitmap (ratio 2) gets a
     * 540x360 view; an 800x1600 bitmap gives a scaled height of 1081, which is capped to 540 with
     * CENTER_CROP. It returns 0 on every path.
     */
    public int setImageRequiredBitmap(File file, ImageView imageView) {
        try {
            Display picDisplay = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            picDisplay.getSize(size);
            int widthE = size.x;
            int heightE = size.y;

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int height = 0;
            final float SEL_IMG_SIZE = widthE * 0.5f;
            final int SEL_IMG_HEIGHT = Math.round(SEL_IMG_SIZE);
            final int SEL_IMG_WIDTH = Math.round(SEL_IMG_SIZE);
            Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), SEL_IMG_WIDTH, SEL_IMG_HEIGHT);

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            float bitmapRatio = originalWidth / SEL_IMG_SIZE;

            if (bitmapRatio <= 1) {
                // crop the centre square of the bitmap
                if (originalHeight > originalWidth) {
                    int top = (originalHeight - originalWidth) / 2;

                    bitmap = Bitmap.createBitmap(bitmap, 0, top, originalWidth, originalWidth);
                } else {
                    int left = (originalWidth - originalHeight) / 2;
                    bitmap = Bitmap.createBitmap(bitmap, left, 0, originalHeight, originalHeight);
                }
                layoutParams.width = Math.round(widthE * 0.5f);
                layoutParams.height = Math.round(widthE * 0.5f);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                float scaledHeight = originalHeight / bitmapRatio;
                if (scaledHeight > SEL_IMG_SIZE) {
                    scaledHeight = SEL_IMG_HEIGHT;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                layoutParams.width = Math.round(widthE * 0.5f);
                layoutParams.height = Math.round(scaledHeight);

            }

            imageView.setImageBitmap(bitmap);
            return height;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
