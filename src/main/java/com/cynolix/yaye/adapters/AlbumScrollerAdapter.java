/*
 * Supplies a pager with one MediaPagerFragment per message in the list, each pointed at a local
 * image path derived from that message. The pager calls getItem to build each page, and getCount
 * sets how many positions exist.
 */
package com.cynolix.yaye.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynolix.yaye.fragments.MediaPagerFragment;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.utils.PhotoUtils;

import java.util.List;

public class AlbumScrollerAdapter extends FragmentStatePagerAdapter {
    private   MediaPagerFragment mediaPagerFragment;
    private List<MessageModel> images;

    public AlbumScrollerAdapter(FragmentManager fm, List<MessageModel> images) {
        super(fm);


        this.images = images;
    }
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; the field only holds the most recently built one.
        mediaPagerFragment = new MediaPagerFragment();
        MessageModel messageModel = images.get(position);
        // Messages whose sender local name equals one fixed string get setSparky(true).
        if (messageModel.getFROM_LOCAL_NAME().equals("Sparky (Yaye's office dog)")) {
            mediaPagerFragment.setSparky(true);
        }
        String path = "";
        // Messages of type "image" use the chat image path keyed by message ID; every other type
        // uses the activity image path keyed by activity ID.
        if(messageModel.getTYPE().equals("image")) {
            path = PhotoUtils.getChatImagePath(messageModel.getMESSAGEID());
        } else {
            path = PhotoUtils.getActivityImagePath(messageModel.getACTIVITY_ID());
        }
        mediaPagerFragment.setPath(path);
        return mediaPagerFragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
