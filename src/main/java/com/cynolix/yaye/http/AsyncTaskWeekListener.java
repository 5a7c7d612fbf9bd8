/*
 * Same as AsyncTaskListener, except a response also carries ContentValues and two jid strings.
 */
package com.cynolix.yaye.http;

import android.content.ContentValues;

public interface AsyncTaskWeekListener {
    void onHttpResponse(String response, int pageId,ContentValues values,String group_jid,String from_id);
	
    void onError(String error, int pageId);
}
