/*
 * Holds a parsed goals reply: the user's jid and the food and exercise goal texts as raw strings.
 * Its child XML repeats the query element and namespace of UserGoalIQ and writes both goal texts
 * as given inside foodGoals and exerciseGoals tags. A field that was never set is written as the
 * text null.
 */
package com.cynolix.yaye.xmpp;

import org.jivesoftware.smack.packet.IQ;

public class UserGoalsResponse extends IQ {
    /**
     * Public so that UserGoalProvider can recognise the closing tag of the reply.
     */
    public static final String ELEMENT_NAME = "query";

    public static String getElementName() {
        return ELEMENT_NAME;
    }

    public static final String NAMESPACE =  "getUserGoals";

    public static String getNAMESPACE() {
        return NAMESPACE;
    }


    private String foodGoals;

    private String exerciseGoals;

    private String jid;


    public String getFoodGoals() {
        return foodGoals;
    }

    public void setFoodGoals(String foodGoals) {
        this.foodGoals = foodGoals;
    }

    public String getExerciseGoals() {
        return exerciseGoals;
    }

    public void setExerciseGoals(String exerciseGoals) {
        this.exerciseGoals = exerciseGoals;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }





    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" xmlns=\"").append(getNAMESPACE()).append("\"");
        buf.append(" jid=\"").append(getJid()).append("\"");
        buf.append(">");
        buf.append("<foodGoals>").append(getFoodGoals()).append("</foodGoals>");
        buf.append("<exerciseGoals>").append(getExerciseGoals()).append("</exerciseGoals>");


        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
