/*
 * Parses the goals reply into a UserGoalsResponse and hands it to waiting requesters. parseIQ
 * takes the jid from the first attribute of the current tag and collects the text of exerciseGoals
 * and foodGoals until the closing query tag. It then logs the result and calls goalResponded on
 * each GoalListeners entry whose jid matches, removing that entry.
 */
package com.cynolix.yaye.xmpp;

import android.util.Log;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserGoalProvider implements IQProvider {

    private  String TAG=getClass().getName();
    @Override
    public synchronized UserGoalsResponse parseIQ(XmlPullParser parser) throws Exception {


        UserGoalsResponse userGoalsResponse=new UserGoalsResponse();
        try {

            // The parser must start on the query start tag with jid as its first attribute,
            // because the value is read at attribute index 0 and not looked up by name.
            int eventType = parser.getEventType();
            userGoalsResponse.setJid(parser.getAttributeValue(0));

            parsing:
            while (true) {
                switch (eventType) {
                    // Child tags other than the two goal tags, and the query tag itself, are
                    // passed over.
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            case "exerciseGoals":
                                parseExerciseGoals(parser,userGoalsResponse);
                                break;
                            case "foodGoals":
                                parseFoodGoals(parser,userGoalsResponse);
                                break;

                        }

                        break;
                    case  XmlPullParser.END_TAG:
                        // Stopping at the query end tag keeps the parser from reading past this
                        // IQ.
                        if(UserGoalsResponse.ELEMENT_NAME.equals(parser.getName()))
                        {
                            break parsing;
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // A parse error stops the loop, and the fields read so far are still delivered to
            // listeners and returned.
            e.printStackTrace();
        }

        Log.i(TAG,userGoalsResponse.toXML());

        // Each matching request gets the response with its own message id and is then removed, so
        // a second reply for the same jid finds no listener. If the walk throws
        // ConcurrentModificationException, it stops there and later entries are not notified.
        Iterator<GoalRequestModel> iterator = GoalListeners.getInstance().iterator();
        while (iterator.hasNext()){
            try {
                GoalRequestModel goalRequestModel=iterator.next();
                if(userGoalsResponse.getJid().equals(goalRequestModel.getJid()))
                {
                    goalRequestModel.getGetGoalListener().goalResponded(userGoalsResponse,goalRequestModel.getMessageId());
                    GoalListeners.getInstance().remove(goalRequestModel);
                }
            } catch (ConcurrentModificationException cme) {
                break;
            }
        }
        return userGoalsResponse;
    }

    private void parseFoodGoals(XmlPullParser parser,UserGoalsResponse userGoalsResponse) {

        try {
            // nextText returns the element's text and leaves the parser on the element's end tag,
            // so the main loop's next() moves past it; on an error the field stays null.
            userGoalsResponse.setFoodGoals(parser.nextText());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void parseExerciseGoals(XmlPullParser parser,UserGoalsResponse userGoalsResponse) {
        try {

            userGoalsResponse.setExerciseGoals(parser.nextText());

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
