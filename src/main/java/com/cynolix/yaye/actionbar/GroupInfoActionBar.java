/*
 * Installs group_info_action as the full-width custom view of the activity's support action bar,
 * writes the group name into its header, and styles the header, details text and back item through
 * Util.
 */
package com.cynolix.yaye.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

public class GroupInfoActionBar {
    public static void addAction(AppCompatActivity context, String groupName) {
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.group_info_action);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView header = (TextView) actionBar.getCustomView().findViewById(R.id.groupchat_groupname);
        Util.setHeavyFont(header, context);

        // details_text is styled like the header but keeps the text given in the layout.
        TextView details_text = (TextView) actionBar.getCustomView().findViewById(R.id.details_text);
        Util.setHeavyFont(details_text, context);

        // The group name is the only runtime value shown; everything else in the bar comes from
        // the layout.
        header.setText(groupName);

        TextView next = (TextView) actionBar.getCustomView().findViewById(R.id.back);
        Util.setBlockFont(next, context);
    }
}
