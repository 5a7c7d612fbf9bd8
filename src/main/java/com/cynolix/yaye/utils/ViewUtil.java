/*
 * Gathers static UI helpers: toasts, loading dialogs, local notifications with a launcher badge,
 * soft-keyboard control, and avatar bitmaps. The dialog helpers all share one static Dialog field.
 * showDialog(Context) and syncContacts create a dialog only when none is showing, while
 * showBlackDialog and showDialog(Context, boolean) dismiss the current one first, and closeDialog
 * dismisses whichever was stored last. setUserImage and setGroupImage either load a saved
 * thumbnail through setImageRequiredBitmap_ or fall back to a name rendered on a drawable by
 * drawBitMap.
 */
package com.cynolix.yaye.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynolix.yaye.R;

import java.io.File;
import java.lang.reflect.Field;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ViewUtil {
    /**
     * The one dialog these helpers track; creating a new dialog replaces the reference, so only
     * the latest one can be closed through closeDialog.
     */
    private static Dialog dialog;

    public static void callToast(Context context, String msg)
    {
        Toast toast= Toast.makeText(context,msg, Toast.LENGTH_SHORT);
        // Places the short toast at the top of the screen instead of the default position.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    final private static int TEXT_ID = 999;
    private static TextView textView;

    /**
     * Builds a wrap-content TextView, tagged with TEXT_ID, that centers itself in a RelativeLayout
     * parent.
     */
    public static TextView getTextView(Context context) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTag(Integer.valueOf(TEXT_ID));
        // The rule is added after setLayoutParams, but the view already holds this same params
        // object, so it still applies; -1 is the value RelativeLayout treats as true.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        return textView;
    }

    public static void showDialog(Context context)
    {
        // If a dialog is already showing, the call does nothing and the given context is ignored.
        if(dialog== null || !dialog.isShowing())
        {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading_data);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Cancelable, so the user can dismiss it with the back key without closeDialog being
            // called.
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    public static void showBlackDialog(Context context)
    {
            // Dismisses the current dialog before its reference is overwritten; otherwise it would
            // stay on screen with no way to close it here.
            closeDialog();
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading_data_black_back);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            // Clears the blur-behind flag from the window attributes.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);
            // Makes the window fill the screen so the black layout covers everything behind it.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Not cancelable, so it stays until closeDialog is called.
            dialog.setCancelable(false);
            dialog.show();
    }

    public static void syncContacts(Context context)
    {
        // Shares the field with the loading dialog, so nothing is shown while any tracked dialog
        // is visible.
        if(dialog== null || !dialog.isShowing())
        {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sync_contacts);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * The reference is not cleared after dismissing, so the showing-state checks elsewhere rely on
     * isShowing() rather than on null.
     */
    public static void closeDialog()
    {
        try{
            if(dialog!=null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
            // Any exception from isShowing or dismiss is printed and swallowed, so callers never
            // see a failure.
            e.printStackTrace();
        }

    }

    public static void callLocalNotification(Context context, int notificationid, String tickertext,
                                             String contentTitle, String text, Intent resultIntent)
    {
        YayePrefrences prefrences = YayePrefrences.getInstance(context);
        // Posts only when both the registered and group-message preferences are set; otherwise the
        // call does nothing, and the count is not touched either.
        if(prefrences.isRegistered() && prefrences.isGroupMessage())
        {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            BitmapDrawable drawable= (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
            Bitmap largeIcon= drawable.getBitmap();
            mBuilder.setLargeIcon(largeIcon);

            mBuilder.setTicker(tickertext);
            mBuilder.setContentTitle(contentTitle);
            NotificationCompat.BigTextStyle userNotificationStyle= new NotificationCompat
                    .BigTextStyle().bigText(text);
            mBuilder.setStyle(userNotificationStyle);
            mBuilder.setContentText(text);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setLights(Color.BLUE, 1000, 1000);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
            // Uses notificationid as the request code, and FLAG_UPDATE_CURRENT replaces the extras
            // of an existing PendingIntent with the same code.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationid, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification from this app first, so at most one of them is visible
            // after each call.
            mNotificationManager.cancelAll();
            mNotificationManager.notify(notificationid, mBuilder.build());
            // When increments are enabled, the stored unread count goes up by one and the new
            // total is pushed to the launcher badge.
            if(prefrences.getMessageIncrement())
            {
                prefrences.setMessageCount(prefrences.getMessageCount()+1);
                unreadcount(context, prefrences.getMessageCount());
            }

        }

    }

    public static void unreadcount(Context context, int badgecount){
        // ShortcutBadger sets the launcher icon badge to badgecount.
        ShortcutBadger.with(context).count(badgecount);

        Intent unReadCountIntent = new Intent("android.intent.action.MAIN");
        unReadCountIntent.addCategory("android.intent.category.HOME");

        // Looks up the activity that handles the home intent; a null result would throw on the
        // next line.
        ResolveInfo resolveInfo =
                context.getPackageManager().resolveActivity(unReadCountIntent, 0x10000);
        String currentHomePackage = resolveInfo.activityInfo.packageName;

    }

    /**
     * Returns a copy of the view's drawing cache, taken while the cache is switched on.
     */
    public static Bitmap takeScreenshot(Activity activity, RelativeLayout decorChild){
        decorChild.setDrawingCacheEnabled(true);
        decorChild.buildDrawingCache();
        Bitmap b = decorChild.getDrawingCache(true);
        // Copies the cached bitmap, because the cache is freed once it is disabled on the next
        // step.
        Bitmap bitmap = Bitmap.createBitmap(b);
        decorChild.setDrawingCacheEnabled(false);
        return bitmap;
    }


    public static boolean isKeyBordActive(Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() reports whether any view is the current input-method target, not whether the
        // keyboard is visible.
        boolean showingKeyboard = imm.isActive();
        return showingKeyboard;

    }

    public static void hideKeyBord(EditText editText, Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public static void showKeyBord(EditText editText, Context context)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard rather than only showing it, so calling this while the keyboard is
        // visible hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

    }

    /**
     * Hides the soft keyboard for editText's window, the same as hideKeyBord.
     */
    public static void showKeyBordImp(EditText editText, Context context)
    {

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public static void getOverflowMenu(Context context) {

        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Sets ViewConfiguration's private sHasPermanentMenuKey field to false, so the action
            // bar shows its overflow button even on devices with a menu key.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // If the field cannot be found or set, the exception is printed and the configuration
            // stays unchanged.
            e.printStackTrace();
        }
    }


    public static void addSearchBar(ActionBarActivity activity){

        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The custom layout appears alongside the home icon and the up arrow because of the
        // display options set next.
        mActionBar.setCustomView(R.layout.addparticipant_actionbar);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

    }



    public static void showDialog(Context context, boolean cancelable)
    {

            // Unlike showDialog(Context), this always replaces any showing dialog, and the caller
            // decides whether it can be cancelled.
            closeDialog();
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading_data);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.show();

    }

    public static int  convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160; for example, 20 dp at 480 dpi gives 20 × 3 = 60 px, and at
        // 240 dpi gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    public static Bitmap drawTextToBitmap(Context gContext,
                                          int gResId,
                                          String gText, int textSize, int drwableId) {
        return drawBitMap(gContext, gResId, gText, textSize, drwableId);
    }

    public static Bitmap drawTextToBitmap(Context gContext,
                                          int gResId,
                                          String gText) {
        // Uses a text size of 20 dp and the elipse_rectangle_program drawable as the background.
        return drawBitMap(gContext, gResId, gText, 20, R.drawable.elipse_rectangle_program);
    }


    /**
     * Decodes the drawable, copies it into a mutable bitmap, and draws the upper-cased caption
     * from Util.getName centered in pink; if any step throws, the exception is printed and null or
     * the partly drawn bitmap is returned.
     */
    public static Bitmap drawBitMap(Context gContext,
                                          int gResId,
                                          String gText, int textSize, int drwableId) {

        Bitmap bitmap = null;
        try {

            // If decoding returns null, the getConfig call below throws, the catch handles it, and
            // the method returns null.
            Bitmap bm1= BitmapFactory.decodeResource(gContext.getResources(), drwableId);
            String captionString = Util.getName(gText).toUpperCase();
            Bitmap.Config bitmapConfig =
                    bm1.getConfig();
            // set default bitmap config if none
            if(bitmapConfig == null) {
                bitmapConfig =
                        Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one

            bitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bm1, 0f, 0f, null);
            if (captionString != null) {
                Paint paintText   = new Paint (Paint.ANTI_ALIAS_FLAG);
                paintText.setColor(gContext.getResources().getColor(R.color.pink));
                // textSize is taken as dp and converted to pixels for the current screen.
                paintText.setTextSize(convertDpToPixel(textSize, gContext));
                paintText.setStyle(Paint.Style.FILL);
                // The typeface is loaded from assets on every call; a missing font file throws and
                // drops into the catch.
                Typeface tf = Typeface.createFromAsset(gContext.getAssets(),
                        "fonts/AVENIR LT 85 HEAVY.TTF");
                paintText.setTypeface(tf);

                Rect boundsText = new Rect();
                paintText.getTextBounds(captionString.toCharArray(), 0,
                        captionString.length(), boundsText);

                // Centers the text: for a 200×200 bitmap and 80×30 text bounds, x = (200 − 80) / 2
                // = 60.
                int x = (bitmap.getWidth() - boundsText.width()) / 2;
                // y is the text baseline, so adding the text height places the text's box about
                // the middle; with the same numbers, y = (200 + 30) / 2 = 115.
                int y = (bitmap.getHeight() + boundsText.height())
                        / 2;
                canvas.drawText(captionString, x, y, paintText);

            }
            else {
                Toast.makeText(gContext.getApplicationContext(),
                        "caption empty!", Toast.LENGTH_LONG)
                        .show();

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    public static void showAlert(Context context,String title, String message)
    {
        // Any exception while building or showing the alert is printed and swallowed.
        try{
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setIcon(R.drawable.app_icon)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                        }
                    })

                    .create().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For the current user, reads the saved profile thumbnail; for anyone else, reads their cached
     * thumbnail; if the file is missing, it falls back to the name drawn on the default drawable.
     */
    public static void setUserImage( String userId, String myId, ImageView imageView, Activity context, String userName, String myName)
    {
        // userId must not be null, or this comparison throws.
        if (userId.equals(myId))
        {
            File myPic = new File(PhotoUtils.getMyProfileThumbUriPath());
            if (myPic.exists())
            {
                setImageRequiredBitmap_(new File(myPic.getAbsolutePath()), imageView, context);
            }
            else
            {
                // The random number fills the gResId parameter of drawTextToBitmap.
                Bitmap bitmap= ViewUtil.drawTextToBitmap(context, Util.getRandomNumber(1000, 9999), myName);
                imageView.setImageBitmap(bitmap);
            }
        }
        else{

            if(Util.userImageExsists(userId))
            {
                setImageRequiredBitmap_(new File(PhotoUtils.getUserThumbUriPath(userId)), imageView, context);
            }
            else{
                Bitmap bitmap= ViewUtil.drawTextToBitmap(context, Util.getRandomNumber(1000, 9999), userName);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses the saved group thumbnail if the file exists; otherwise it draws groupName on the
     * default drawable.
     */
    public static void setGroupImage(String groupId, String groupName, Activity activity, ImageView imageView)
    {
        File groupImage = new File(PhotoUtils.getGroupThumbUriPath(groupId));
        if (groupImage.exists())
        {
            setImageRequiredBitmap_(new File(groupImage.getAbsolutePath()), imageView, activity);
        }
        else
        {
            Bitmap bitmap= ViewUtil.drawTextToBitmap(activity, Util.getRandomNumber(1000, 9999), groupName);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes the file at the ImageView's layout width and sets the layout width and height to
     * that value. If the decoded bitmap is no wider than the target, it is first cropped to a
     * centered square. The method returns 0 whether it succeeds or fails.
     */
    public static int setImageRequiredBitmap_(File file, ImageView imageView, Activity context)
    {
        try {
            int imageHeight = 0;
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            ViewGroup.LayoutParams lay = imageView.getLayoutParams();
            // The target size comes from the layout params, not from the measured view size, so
            // this relies on a fixed width being set in the layout.
            float imageWidthDynamic = lay.width;
            Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(),
                    Math.round(imageWidthDynamic), Math.round(imageWidthDynamic));
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Crops only when the decoded width is at most the target width; a wider bitmap is
            // left whole for CENTER_CROP to trim.
            if (bitmapWidth / imageWidthDynamic <= 1.0f)
            {
                // crop the bitmap to a centered square
                if (bitmapHeight > bitmapWidth)
                {
                    // For a 300×400 bitmap, y = 50, so the 300×300 square is taken from rows 50 to
                    // 349.
                    int y = (bitmapHeight - bitmapWidth) / 2;
                    bitmap = Bitmap.createBitmap(bitmap, 0, y, bitmapWidth, bitmapWidth);
                }
                else
                {
                    // For a 400×300 bitmap, x = 50, so the 300×300 square is taken from columns 50
                    // to 349.
                    int x = (bitmapWidth - bitmapHeight) / 2;
                    bitmap = Bitmap.createBitmap(bitmap, x, 0, bitmapHeight, bitmapHeight);
                }
                lay.width = Math.round(imageWidthDynamic);
                lay.height = Math.round(imageWidthDynamic);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                // Height is set equal to the width, so in both branches the view becomes a square
                // of the target size.
                float imageHeightDynamic = Math.round(imageWidthDynamic);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                lay.width = Math.round(imageWidthDynamic);
                lay.height = Math.round(imageHeightDynamic);
            }
            imageView.setImageBitmap(bitmap);
            return imageHeight;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing file or null layout params, is printed and leaves the
            // ImageView unchanged.
            e.printStackTrace();
            return 0;
        }
    }
}
