/*
 * Sets groupchat_actionbar as the custom view of the activity's framework action bar, not the
 * support one, with no inset or font changes.
 */
package com.cynolix.yaye.actionbar;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

import com.cynolix.yaye.R;

public class GroupChatScreenAction {
    public static void addAction(FragmentActivity context) {
        android.app.ActionBar actionBar = context.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.groupchat_actionbar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
