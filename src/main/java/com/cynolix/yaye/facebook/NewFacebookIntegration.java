/*
 * Wraps the Facebook SDK for login, lookups of profile, friends and feed, and photo sharing on
 * behalf of one activity. The constructor stores that activity in a static field, logs out any
 * existing session and rebuilds the static permission list, so a new instance resets state shared
 * by all instances. A read-mode login then starts four asynchronous graph requests, and their
 * results come back through FacebookResponse methods on that activity, like the token and picture
 * URL do. Upload results come back through getShareResponse.
 */
package com.cynolix.yaye.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * NewFacebookIntegration contains method for facebook integration
 */
public class NewFacebookIntegration {

	/**
	 * This static list is shared by all instances and refilled by each constructor, so the most
	 * recent instance's mode decides what the next login requests.
	 */
	static List<String> ls = new ArrayList<String>();
	YayePrefrences prefrences;
	CallbackManager callbackManager = null;
	/**
	 * Callbacks read this static field when they run, so a newer instance redirects the pending
	 * results of older ones. It must implement FacebookResponse, or the casts throw
	 * ClassCastException.
	 */
	static Activity mActivity;
	boolean mIsShare = false;
	boolean isShareSuccess = false;

	/*
	 * Constructor of NewFacebookIntegration
	 */
	public NewFacebookIntegration(Activity activity,
			CallbackManager mCallbackManager, boolean isShare) {
		mActivity = activity;
		callbackManager = mCallbackManager;
		mIsShare = isShare;
		// LoginManager needs an initialized SDK, so logout is attempted only once one exists. Each
		// new helper then starts without a cached session.
		if (FacebookSdk.isInitialized())
			FbLogOut();
		initialiseFacebookNewSDK();
	}

	void initialiseFacebookNewSDK() {

		ls.clear();
		// Read and publish permissions go through different LoginManager calls, so the list holds
		// only one kind at a time.
		if (mIsShare)
			ls.add("publish_actions");
		else {
			ls.add("read_stream");
			ls.add("email");
		}
		FacebookSdk.sdkInitialize(mActivity);
	}

	public void FbLogOut() {
		LoginManager.getInstance().logOut();
	}

	/*
	 * this method used for login with facebook sdk. after successful login
	 * result store in given call back FacebookCallback<LoginResult>()
	 */
	public void loginWithNewFacebookSDK() {

		// Uses the native Facebook app when it is present, and otherwise falls back to the web
		// login dialog.
		LoginBehavior lb = LoginBehavior.NATIVE_WITH_FALLBACK;
		LoginManager.getInstance().setLoginBehavior(lb);
		LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
		if (mIsShare) {
			LoginManager.getInstance().logInWithPublishPermissions(mActivity,
					ls);
		} else {
			LoginManager.getInstance().logInWithReadPermissions(mActivity, ls);
		}

		// The outcome arrives only after the hosting activity forwards its activity result to
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						AccessToken accessToken = loginResult.getAccessToken();
						((FacebookResponse) mActivity)
								.getFBAccessToken(accessToken);
						accessToken.getToken();
						// The picture URL is built from the new token's user id and asks for the
						// large size.
						String strUrlFB_ProfilePic = "https://graph.facebook.com/"
								+ loginResult.getAccessToken().getUserId()
								+ "/picture?type=large";
						((FacebookResponse) mActivity)
								.getUserProfilePic(strUrlFB_ProfilePic);

						// In read mode, four independent asynchronous requests start here, and
						// their callbacks may arrive in any order.
						if (mIsShare == false) {
							getFbProfile(accessToken);
							getFbFriends(accessToken);
							getFbFeeds(accessToken);
							getInvitableFbFriends(accessToken);
						}
					}

					@Override
					public void onCancel() {
						// If a token is still cached, the user is logged out and asked to retry.
						// The preference flag is set in either case.
						prefrences = YayePrefrences.getInstance(mActivity);
						if (AccessToken.getCurrentAccessToken() != null) {
							LoginManager.getInstance().logOut();
							Toast.makeText(mActivity, "Please try again!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity, "onCancel",
									Toast.LENGTH_SHORT).show();
						}
						
						prefrences.setISFACEBOOKPRESSED(true);
					}

					@Override
					public void onError(FacebookException error) {
						// Only authorization errors log out, and only when a token is cached; with
						// no token, that case shows no toast.
						if (error instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
								Toast.makeText(mActivity, "Please try again!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mActivity, "onError",
									Toast.LENGTH_SHORT).show();
						}
						
						prefrences = YayePrefrences.getInstance(mActivity);
						prefrences.setISFACEBOOKPRESSED(true);
					}
				});
	}

	// get friends who use yaye on Fb
	void getFbFriends(AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken,
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray objects,
							GraphResponse response) {
						((FacebookResponse) mActivity).getUserFriendsProfile(
								objects, response);
					}
				});
		Bundle parameters = new Bundle();
		// These fields are requested for each friend, and the parsed array goes to
		// getUserFriendsProfile.
		parameters
				.putString("fields", "id,name,birthday,email,first_name,gender,cover,link,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/*
	 * this method use for post photo to facebook feed. image file and caption
	 * passes to post on fb. after posting result is getting from callback of
	 * facebook
	 */
	public boolean postPhotoOnFb(final AccessToken accessToken, String caption,
			final File f) {
		try {

			// The empty string is the caption argument; the message parameter set below carries
			// the real caption.
			GraphRequest request = GraphRequest.newUploadPhotoRequest(
					accessToken, "me/photos", f, "", null,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							HttpURLConnection con = null;
							int responseCode;
							try {
								con = (HttpURLConnection) response
										.getConnection();
								// A null connection counts as code -1, so only HTTP 200 is
								// reported as success. For example, a 400 or -1 both give
								// getShareResponse(false).
								responseCode = con != null ? con.getResponseCode() : -1;
								if (responseCode == 200) {
									isShareSuccess = true;
									((FacebookResponse) mActivity)
											.getShareResponse(isShareSuccess);
								} else {
									isShareSuccess = false;
									((FacebookResponse) mActivity)
											.getShareResponse(isShareSuccess);
								}
							} catch (IOException e1) {
								isShareSuccess = false;
								((FacebookResponse) mActivity)
										.getShareResponse(isShareSuccess);
							}

						}
					});
			Bundle parameters = new Bundle();
			// The same file is also decoded into a bitmap and sent as the picture parameter, with
			// the caption as message.
			parameters.putParcelable("picture",
					BitmapFactory.decodeFile((f.getAbsolutePath())));
			parameters.putString("message", caption);
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception e) {
			isShareSuccess = false;
			((FacebookResponse) mActivity).getShareResponse(isShareSuccess);
		}
		// The callback runs after the request completes, so this returns the field as it stands
		// now; the activity learns the real result through getShareResponse.
		return isShareSuccess;
	}

	/**
	 * Lists invitable friends with 300-wide pictures and passes the raw response to
	 * getInvitableFriends.
	 */
	void getInvitableFbFriends(AccessToken accessToken) {
		/* make the API call */
		new GraphRequest(
				accessToken,
				"/me/invitable_friends?fields=id,name,picture.width(300)",
				null, HttpMethod.GET, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						((FacebookResponse) mActivity)
								.getInvitableFriends(response);
					}
				}).executeAsync();
	}

	/**
	 * Fetches the user's feed with default fields for getUserFeeds.
	 */
	void getFbFeeds(AccessToken accessToken) {
		/* make the API call */
		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,
				"/me/feed", new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						((FacebookResponse) mActivity)
								.getUserFeeds(response);
					}
				});
		request.executeAsync();
	}

	void getFbProfile(AccessToken accessToken) {
		// making Graph Request
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						((FacebookResponse) mActivity).getUserProfile(object,
								response);
					}
				});

		Bundle parameters = new Bundle();
		// Parameters that needed to get from Facebook
		parameters
				.putString("fields", "id,name,email,birthday,first_name,last_name,gender,cover,link,picture,work,age_range");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Shares the image at imageUri with a caption through ShareApi using the current access token.
	 * The callbacks only set isShareSuccess and notify no activity.
	 */
	public boolean shareImageOnFB(Uri imageUri, String caption) {
		SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri)
				.setCaption(caption).build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo).build();
		ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				isShareSuccess = true;
			}

			@Override
			public void onCancel() {
				isShareSuccess = false;
			}

			@Override
			public void onError(FacebookException error) {
				isShareSuccess = false;
			}
		});

		// Returns the flag as the callbacks have set it so far; it is shared with the other share
		// methods.
		return isShareSuccess;
	}
	
	/**
	 * Same flow as shareImageOnFB, but with an in-memory bitmap and no caption.
	 */
	public boolean sharePhotoOnFB(Bitmap pic) {
		SharePhoto photo = new SharePhoto.Builder().setBitmap(pic).build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo).build();
		ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				isShareSuccess = true;
			}

			@Override
			public void onCancel() {
				isShareSuccess = false;
			}

			@Override
			public void onError(FacebookException error) {
				isShareSuccess = false;
			}
		});

		return isShareSuccess;
	}

}
