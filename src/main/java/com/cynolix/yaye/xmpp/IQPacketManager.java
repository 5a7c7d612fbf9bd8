/*
 * Sends a user-goals IQ query over the shared XMPP connection and records it, so the reply can be
 * matched to the request by packet id.
 */
package com.cynolix.yaye.xmpp;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

public class IQPacketManager 
{
	
	public static void getUserGoals(String jid, String msgId, GoalListener getGoalListener){
		UserGoalIQ userGoalIQ = new UserGoalIQ(jid);
		userGoalIQ.setType(IQ.Type.GET);
		Log.i("IQPacketManager", userGoalIQ.toXML());
		GoalRequestModel goalRequestModel = new GoalRequestModel();
		goalRequestModel.setGetGoalListener(getGoalListener);
		goalRequestModel.setMessageId(msgId);
		goalRequestModel.setRequestId(userGoalIQ.getPacketID());
		goalRequestModel.setJid(jid);
		// The request is registered before the packet is sent, so even a fast reply finds its
		// entry; goalRequested fires only after the send.
		GoalListeners.getInstance().add(goalRequestModel);

		XmppConnection.getInstance().getConnection().sendPacket(userGoalIQ);
		getGoalListener.goalRequested(msgId, userGoalIQ.getPacketID());
	}
}
