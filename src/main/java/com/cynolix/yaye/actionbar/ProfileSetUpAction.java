package com.cynolix.yaye.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

public class ProfileSetUpAction {
    public static void addAction(AppCompatActivity context) {
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.profile_set_up_action);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView header = (TextView) actionBar.getCustomView().findViewById(R.id.groupchat_groupname);
        Util.setHeavyFont(header, context);
    }
}
