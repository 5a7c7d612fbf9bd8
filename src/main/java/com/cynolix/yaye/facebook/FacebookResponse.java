/*
 * Callback contract for the Facebook helper. The activity given to NewFacebookIntegration must
 * implement it, because login, graph request and photo upload results reach that activity through
 * a cast to this type.
 */
package com.cynolix.yaye.facebook;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * FacebookResponse contains callback method that gets data from api. 
 */
public interface FacebookResponse {
	public void getUserFeeds(GraphResponse response);
	public void getUserProfile(JSONObject json, GraphResponse response );
	public void getUserFriendsProfile(JSONArray json, GraphResponse response );
	public void getInvitableFriends(GraphResponse response);
	public void getFBAccessToken(AccessToken token);
	public void getUserProfilePic(String url);
	public void getShareResponse(boolean isSuccessfullyshared);
	public void getUserFeedsProfile(JSONObject object,GraphResponse graphResponse);

}
