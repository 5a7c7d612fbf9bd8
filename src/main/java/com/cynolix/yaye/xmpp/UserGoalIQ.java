/*
 * Smack IQ request asking for one user's goals: the child element is an empty query in the
 * getUserGoals namespace that carries the jid as an attribute, so jid x gives <query
 * xmlns="getUserGoals" jid="x"></query>. UserGoalsResponse uses the same element and namespace for
 * the reply.
 */
package com.cynolix.yaye.xmpp;

import org.jivesoftware.smack.packet.IQ;

public class UserGoalIQ extends IQ {
    private static final String ELEMENT_NAME = "query";
    public static String getElementName() {
        return ELEMENT_NAME;
    }

    private static final String NAMESPACE =  "getUserGoals";


    public static String getNAMESPACE() {
        return NAMESPACE;
    }

    private String jid;


    public UserGoalIQ(String jid){
        setJid(jid);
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
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
