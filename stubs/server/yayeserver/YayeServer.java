// Stands in for the app's server (Openfire with the product's HTTP plugins, and the PHP API); it is not the real server.
// YayeServer: starts the replacement once per JVM on 127.0.0.1: the Openfire plugins on 9090, the PHP API on 80, XMPP on 5222.
// SMS and push notifications (outside services) are printed, one line each: "SMS to +<number>: <text>", "PUSH to <user>: <json>".
package yayeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class YayeServer {

	private YayeServer() {
	}

	// idempotent, once per JVM even when several class loaders (Robolectric sandboxes) load this class; the servers' threads
	// are daemons (they are made from a daemon thread), so they never keep a JVM alive
	public static synchronized void start() {
		if (System.getProperty("yayeserver.started") != null)
			return;
		IOException[] failure = new IOException[1];
		Thread starter = new Thread(() -> {
			try {
				Http.start();
				Xmpp.start();
			} catch (IOException e) {
				failure[0] = e;
			}
		}, "yaye-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null)
			throw new IllegalStateException("server replacement could not listen", failure[0]);
		System.setProperty("yayeserver.started", "true");
		System.out.println("Yaye server replacement listening on 127.0.0.1: 9090 (plugins), 80 (PHP API), 5222 (XMPP)");
	}

	// the SMS and push lines printed so far, oldest first
	public static List<String> sent() {
		synchronized (State.SENT) {
			return new ArrayList<>(State.SENT);
		}
	}

	// the profile a user last sent (UserProfileChange, profilePic) as JSON, "{}" for an unknown user
	public static String profile(String user) {
		synchronized (State.S) {
			State.User u = State.S.users.get(user);
			return u == null ? "{}" : u.profile.toString();
		}
	}

	// whether the server holds an image (and thumb) of this name: a user's or a group's picture is "<name>.png"
	public static boolean hasImage(String name) {
		synchronized (State.S) {
			return State.S.files.containsKey("image/" + name);
		}
	}

	// a group as the server holds it: "name", "admin", "members", "invited" as JSON; null for an unknown group
	public static String group(String id) {
		synchronized (State.S) {
			State.Group g = State.S.groups.get(id);
			if (g == null)
				return null;
			com.google.gson.Gson gson = new com.google.gson.Gson();
			com.google.gson.JsonObject o = State.obj("name", g.name, "admin", g.admin);
			o.add("members", gson.toJsonTree(g.members));
			o.add("invited", gson.toJsonTree(g.invited));
			return o.toString();
		}
	}

	// whether the user has an XMPP session now (else the server pushes the user's messages)
	public static boolean online(String user) {
		synchronized (State.S) {
			return !Xmpp.sessionsOf(user).isEmpty();
		}
	}

	// a user's notification settings as the app last sent them (updateNotificationSettings): "isGroupInvite",
	// "isGroupMessages", "isFoodChallenge" as JSON; null for an unknown user
	public static String notificationSettings(String user) {
		synchronized (State.S) {
			State.User u = State.S.users.get(user);
			return u == null ? null : State.obj("isGroupInvite", u.inviteOn, "isGroupMessages", u.messagesOn, "isFoodChallenge", u.foodOn).toString();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}
}
