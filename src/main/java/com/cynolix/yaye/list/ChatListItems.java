/*
 * Keeps one shared, lazily created list of MessageModel entries; the private constructor makes
 * getInstance the only way to obtain it, so all callers see the same contents.
 */
package com.cynolix.yaye.list;

import com.cynolix.yaye.model.MessageModel;

import java.util.ArrayList;

public class ChatListItems extends ArrayList<MessageModel> {

    private static ChatListItems chatListItems = null;

    private ChatListItems(){}

    public static ChatListItems getInstance(){

        if (chatListItems == null){
            chatListItems = new ChatListItems();
        }
        return chatListItems;
    }



}
