// Stands in for the app's server (Openfire with the product's HTTP plugins, and the PHP API); it is not the real server.
// Http: the Openfire plugins on 127.0.0.1:9090 and the PHP API on 127.0.0.1:80, answering as the app's callers parse.
package yayeserver;

import static yayeserver.State.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs two local HTTP servers on one shared daemon thread pool and answers each request from the
 * shared state S. Every request is first parsed into a Req (query string, whole body, multipart
 * parts), then handed to one Op while holding the lock on S, so handlers never run at the same
 * time and may change S freely. Each handler dispatches on the method, then on a "type" query or
 * part, an "Action-Type" header or a "func" query, and falls back to a 400. Any exception thrown
 * while parsing or handling becomes a 500 whose body carries the exception text.
 */
final class Http {

	/**
	 * Served for every /images/ path whatever the file name, so each catalogue image looks the
	 * same.
	 */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4KZeMFTEMLQkAflVagSix79kAAAAASUVORK5CYII=");

	/**
	 * One endpoint; an exception it throws is turned into a 500 by handler().
	 */
	interface Op {
		Res run(Req r) throws Exception;
	}

	/**
	 * A ready reply; an empty body is sent with length -1, meaning no body at all.
	 */
	static final class Res {
		final int code;
		final byte[] body;
		final String type;

		Res(int code, byte[] body, String type) {
			this.code = code;
			this.body = body;
			this.type = type;
		}
	}

	static Res json(int code, JsonElement body) {
		return new Res(code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	static Res ok(JsonElement body) {
		return json(200, body);
	}

	/**
	 * Most replies put their value, whether a message or data, under the key "result", which is
	 * where the app reads it.
	 */
	static Res result(Object value) {
		return ok(obj("result", value));
	}

	/**
	 * Same shape as result() but with a non-200 code, so a caller reading "result" still gets the
	 * reason text.
	 */
	static Res error(int code, String why) {
		return json(code, obj("result", why));
	}

	static final class Req {
		final String method, path;
		final Map<String, String> query = new HashMap<>();
		final HttpExchange ex;
		final byte[] body;
		final Map<String, byte[]> parts = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		/**
		 * The body is read in full here, outside the lock, so json(), text() and the multipart
		 * parse all work on the same bytes.
		 */
		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			body = ex.getRequestBody().readAllBytes();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					// Pairs without '=' or with an empty key are dropped. A plus is turned into
					// "%2B" before decoding so it survives as "+" rather than becoming a space:
					// "to=+4412" gives "+4412".
					if (eq > 0)
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			// header() gives "" for a missing header, so startsWith is safe; the boundary is the
			// text after "boundary=" up to the next ';', trimmed.
			String type = header("Content-Type");
			if (type.startsWith("multipart/"))
				multipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim());
		}

		/**
		 * A missing key reads as "", so callers can switch on it or test isEmpty without null
		 * checks.
		 */
		String q(String key) {
			return query.getOrDefault(key, "");
		}

		String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}

		// JSON bodies arrive as UTF-8 (POST) or ISO-8859-1 (the PUT calls' StringEntity)
		JsonObject json() {
			String text = new String(body, method.equals("PUT") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			return JsonParser.parseString(text).getAsJsonObject();
		}

		String text() {
			return new String(body, StandardCharsets.ISO_8859_1);
		}

		String part(String name) {
			byte[] p = parts.get(name);
			return p == null ? "" : new String(p, StandardCharsets.UTF_8);
		}

		// a file part; absent when the app sent none
		byte[] file(String name) {
			// Plain form fields carry no filename, so they give null here even though part() can
			// read them.
			return fileNames.containsKey(name) ? parts.get(name) : null;
		}

		private void multipart(String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			// The lookbehind keeps name= from matching inside filename=; for `form-data;
			// name="picture"; filename="a.png"` the part is stored as "picture" and marked as a
			// file named "a.png".
			Pattern name = Pattern.compile("(?<!file)name=\"([^\"]*)\""), fileName = Pattern.compile("filename=\"([^\"]*)\"");
			int pos = indexOf(delim, 0);
			while (pos >= 0) {
				// Skips the delimiter and the CRLF after it to reach the part's headers.
				int start = pos + delim.length + 2;
				int next = indexOf(delim, start);
				int headEnd = indexOf("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				// The closing "--boundary--" has no delimiter after it, so the loop ends there; a
				// part without a blank line after its headers also ends it.
				if (next < 0 || headEnd < 0)
					break;
				String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
				Matcher n = name.matcher(head), f = fileName.matcher(head);
				if (n.find()) {
					// Content runs from after the blank line up to two bytes before the next
					// delimiter, dropping the CRLF that precedes it. A part with a repeated name
					// replaces the earlier one; a part with no name is skipped.
					parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
					if (f.find())
						fileNames.put(n.group(1), f.group(1));
				}
				pos = next;
			}
		}

		/**
		 * Plain byte-by-byte search of the body; -1 when not found or when from leaves too little
		 * room.
		 */
		private int indexOf(byte[] what, int from) {
			outer: for (int i = from; i <= body.length - what.length; i++) {
				for (int j = 0; j < what.length; j++)
					if (body[i + j] != what[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	static void start() throws IOException {
		// Daemon threads keep the pool from holding the JVM open; both servers share it.
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "yaye-http");
			t.setDaemon(true);
			return t;
		});
		// Both servers listen on loopback only, with a backlog of 50 pending connections.
		HttpServer plugins = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 50);
		plugins.createContext("/plugins/userService/userservice", handler(Http::userService));
		plugins.createContext("/plugins/fileupload/userservice", handler(Http::fileUpload));
		plugins.createContext("/plugins/activity/userservice", handler(Http::activity));
		plugins.setExecutor(pool);
		plugins.start();
		HttpServer php = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		php.createContext("/", handler(Http::php));
		php.setExecutor(pool);
		php.start();
	}

	private static HttpHandler handler(Op op) {
		return ex -> {
			Res res;
			try {
				Req r = new Req(ex);
				synchronized (S) {
					res = op.run(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = error(500, String.valueOf(e));
			}
			ex.getResponseHeaders().set("Content-Type", res.type);
			// With HttpExchange, -1 means no response body, whereas 0 would mean a chunked body of
			// unknown length.
			ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		};
	}

	// ---- :9090/plugins/userService/userservice

	static Res userService(Req r) {
		// POST requests carry a JSON body with "type"; any other method is read from the query
		// string.
		if (r.method.equals("POST")) {
			JsonObject b = r.json();
			switch (str(b, "type")) {
			case "add":
				return register(b);
			case "syncContact":
				return syncContact(b);
			case "sycSteps":
				return syncSteps(b);
			}
		} else
			switch (r.q("type")) {
			// The array holds at most one contact: the user owning that number, if any.
			case "searchUser": {
				User u = S.byNumber(r.q("number"));
				JsonArray found = new JsonArray();
				if (u != null)
					found.add(S.contact(u, r.q("number")));
				return result(found);
			}
			case "haveUser":
				// The answer is text, not a boolean: "ok" means the name is still free.
				return result(S.users.containsKey(r.q("username")) ? "This number is already registered" : "ok");
			case "change_number": {
				User u = S.users.get(r.q("username"));
				String newName = r.q("newusername");
				if (u == null || newName.isEmpty())
					return result("unknown user");
				if (S.users.containsKey(newName))
					return result("This number is already registered");
				S.rename(u, newName);
				return result("ok");
			}
			}
		return error(400, "unknown request");
	}

	// registration (or a new device's): the account's XMPP password becomes the code sent by SMS
	static Res register(JsonObject b) {
		// Registering again from another device replaces the password, and searched numbers keep
		// accumulating.
		String name = str(b, "username"), password = str(b, "password");
		if (name.isEmpty() || password.isEmpty())
			return error(400, "username and password required");
		User u = S.users.get(name);
		boolean isNew = u == null;
		if (isNew) {
			u = new User();
			u.name = name;
			S.users.put(name, u);
		}
		u.password = password;
		if (!str(b, "mobileNumber").isEmpty())
			u.mobile = str(b, "mobileNumber");
		u.searched.addAll(strings(b.get("searchUser")));
		JsonObject result = obj("isInvited", false);
		if (u.hasProfile) {
			// foodId and foodName are added only when a catalogue recipe's id matches the
			// profile's foodId.
			JsonObject goal = obj("foodCount", num(u.profile, "foodCount"), "exerciseCount", num(u.profile, "activityCount"));
			for (JsonElement recipe : S.catalogue.getAsJsonArray("recipes"))
				if (str(recipe.getAsJsonObject(), "id").equals(str(u.profile, "foodId"))) {
					goal.addProperty("foodId", num(u.profile, "foodId"));
					goal.addProperty("foodName", str(recipe.getAsJsonObject(), "name"));
				}
			result.add("goal", goal);
		}
		// invitations by number become memberships
		for (Group g : S.groups.values()) {
			// u is reassigned above, so the lambda needs this final copy.
			final User user = u;
			// Every invite matching the user is removed from each group, and the user joins each
			// such group with its own name given as the one adding.
			if (g.invited.removeIf(n -> matches(user, n))) {
				result.addProperty("isInvited", true);
				S.addMembers(g, List.of(name), name);
			}
		}
		// Only a brand-new account notifies others: each user who had searched a matching number
		// gets one push, since break stops after the first match.
		if (isNew)
			for (User other : S.users.values())
				if (other != u)
					for (String n : other.searched)
						if (matches(u, n)) {
							S.push(other.name, name + " joined Yaye", obj("type", "userAdded", "jid", jid(name)));
							break;
						}
		return result(result);
	}

	static Res syncContact(JsonObject b) {
		User me = S.users.get(str(b, "username"));
		JsonArray roasters = new JsonArray();
		// Numbers are remembered even when no user has them yet, so a later register() can notify
		// this user; an unknown caller still gets the matches. The caller is never listed as their
		// own contact.
		for (String number : strings(b.get("searchUser"))) {
			if (me != null)
				me.searched.add(number);
			User u = S.byNumber(number);
			if (u != null && u != me)
				roasters.add(S.contact(u, number));
		}
		return result(obj("roasters", roasters));
	}

	static Res syncSteps(JsonObject b) {
		User u = S.users.get(str(b, "username"));
		if (u == null)
			return result("unknown user");
		for (JsonElement row : b.getAsJsonArray("data"))
			u.steps.put(str(row.getAsJsonObject(), "DATE"), (long) num(row.getAsJsonObject(), "STEPS_COUNT"));
		return result("Ok");
	}

	// ---- :9090/plugins/fileupload/userservice

	static Res fileUpload(Req r) {
		// POST is multipart with a "type" part, PUT is steered by headers, and any other method by
		// query parameters.
		if (r.method.equals("POST"))
			switch (r.part("type")) {
			case "image": {
				byte[] picture = r.file("picture");
				if (picture == null || r.part("messageId").isEmpty())
					return result("picture and messageId required");
				S.storeImage(r.part("messageId") + ".png", picture);
				return result("ok");
			}
			case "video": {
				// The thumbnail part is read under the name "thunb"; the video is stored raw under
				// a "video/" key and the thumbnail through storeImage.
				byte[] video = r.file("video"), thumb = r.file("thunb");
				if (video == null || r.part("messageId").isEmpty())
					return result("video and messageId required");
				S.files.put("video/" + r.part("messageId") + ".mp4", video);
				if (thumb != null)
					S.storeImage(r.part("messageId") + ".png", thumb);
				return result("ok");
			}
			case "groupInfo":
				return groupInfo(r);
			case "profilePic": {
				JsonObject data = JsonParser.parseString(r.part("userData")).getAsJsonObject();
				User u = S.users.get(str(data, "userName"));
				if (u == null)
					return error(404, "unknown user");
				profile(u, data);
				if (r.file("picture") != null) {
					S.storeImage(u.name + ".png", r.file("picture"));
					u.imageTime = System.currentTimeMillis();
				}
				return result("ok");
			}
			}
		else if (r.method.equals("PUT"))
			return fileUploadPut(r);
		else
			switch (r.q("type")) {
			case "sendSms":
				if (r.q("to").isEmpty() || r.q("text").isEmpty())
					return error(400, "to and text required");
				sms(r.q("to"), r.q("text"));
				return result("ok");
			case "download": {
				// The key is mime + "/" + name: mime=video and name=42.mp4 read "video/42.mp4".
				byte[] data = S.files.get(r.q("mime") + "/" + r.q("name"));
				if (data == null)
					return error(404, "no such file");
				return new Res(200, data, r.q("mime").equals("video") ? "video/mp4" : "image/png");
			}
			case "exitGroup": {
				Group g = S.groups.get(local(r.q("groupJid")));
				String me = local(r.q("jid"));
				if (g == null || !g.members.remove(me))
					return result("not a member of this group");
				// When the admin leaves, the first remaining member becomes admin; when the last
				// member leaves, admin stays and the group stays in S.groups.
				if (g.admin.equals(me) && !g.members.isEmpty())
					g.admin = g.members.get(0);
				S.pushGroup(g, null, S.nick(me) + " left the group",
						obj("type", "exitGroup", "member", jid(me), "groupJid", g.id + "@" + MUC, "admin", jid(g.admin)));
				return result("ok");
			}
			case "updateNotificationSettings": {
				User u = S.users.get(local(r.q("jid")));
				if (u == null)
					return error(404, "unknown user");
				// Any value other than "1", including a missing one, turns the setting off.
				u.inviteOn = r.q("isGroupInvite").equals("1");
				u.messagesOn = r.q("isGroupMessages").equals("1");
				u.foodOn = r.q("isFoodChallenge").equals("1");
				return result("ok");
			}
			case "group": {
				// Looked up by the raw groupId, not by local() as most group lookups here are.
				Group g = S.groups.get(r.q("groupId"));
				if (g == null)
					return error(404, "no such group");
				JsonArray names = new JsonArray();
				for (String m : g.members) {
					User u = S.users.get(m);
					names.add(obj("member", m, "name", S.nick(m), "imageUpdatedTime", u == null ? 0 : u.imageTime));
				}
				JsonArray invited = new JsonArray();
				g.invited.forEach(invited::add);
				return result(obj("groupJid", g.id + "@" + MUC, "groupAdmin", jid(g.admin), "imageUpdatedTime", g.imageTime,
						"groupUserNameMembers", names, "groupMembers", jids(g.members), "invitedMembers", invited));
			}
			}
		return error(400, "unknown request");
	}

	/**
	 * Merges keys into the profile, overwriting those already there and never removing any.
	 */
	static void profile(User u, JsonObject data) {
		for (Map.Entry<String, JsonElement> e : data.entrySet())
			u.profile.add(e.getKey(), e.getValue());
		u.hasProfile = true;
	}

	// a new group from the creator (members, invited numbers, picture); updates it when it exists
	static Res groupInfo(Req r) {
		String id = local(r.part("groupJid"));
		if (id.isEmpty())
			return error(400, "groupJid required");
		Group g = S.groups.get(id);
		boolean isNew = g == null;
		if (isNew) {
			g = new Group();
			g.id = id;
			S.groups.put(id, g);
		}
		// Name and admin are overwritten on every call, so an update with an empty part stores "".
		g.name = r.part("groupName");
		g.admin = local(r.part("admin"));
		List<String> members = new ArrayList<>();
		for (String m : strings(JsonParser.parseString(r.part("members").isEmpty() ? "[]" : r.part("members"))))
			if (!members.contains(local(m)))
				members.add(local(m));
		// The admin is ensured in the list and then removed again below, so addMembers never
		// receives the admin; a new group gets its admin added directly instead.
		if (!members.contains(g.admin))
			members.add(0, g.admin);
		// Invited numbers are appended without duplicates and are never removed by this call.
		for (String n : strings(JsonParser.parseString(r.part("membersInvited").isEmpty() ? "[]" : r.part("membersInvited"))))
			if (!g.invited.contains(n))
				g.invited.add(n);
		if (r.file("picture") != null) {
			S.storeImage(id + ".png", r.file("picture"));
			g.imageTime = System.currentTimeMillis();
		}
		if (isNew)
			g.members.add(g.admin);
		members.remove(g.admin);
		S.addMembers(g, members, g.admin);
		return result("ok");
	}

	static Res fileUploadPut(Req r) {
		// UserProfileChange and UserImageChange name the user in the "username" header; the group
		// actions name the group in "GroupJid" and the acting user in "MyJid".
		String action = r.header("Action-Type");
		if (action.equals("UserProfileChange") || action.equals("UserImageChange")) {
			User u = S.users.get(r.header("username"));
			if (u == null)
				return error(404, "unknown user");
			if (action.equals("UserProfileChange")) {
				profile(u, r.json());
				return result("ok");
			}
			// An empty body removes the user's picture, deleting both the "image/" and "thumb/"
			// keys instead of storing anything.
			if (r.body.length > 0)
				S.storeImage(u.name + ".png", r.body);
			else {
				S.files.remove("image/" + u.name + ".png");
				S.files.remove("thumb/" + u.name + ".png");
			}
			u.imageTime = System.currentTimeMillis();
			for (String mate : S.mates(u.name))
				S.push(mate, S.nick(u.name) + " changed profile pic", obj("type", "UserImageChange", "userId", u.name));
			return result("ok");
		}
		Group g = S.groups.get(local(r.header("GroupJid")));
		String by = local(r.header("MyJid"));
		// The group lookup comes before the switch, so an unknown action on an unknown group
		// answers 404 rather than 400.
		if (g == null)
			return error(404, "no such group");
		switch (action) {
		case "groupImageChange":
			S.storeImage(g.id + ".png", r.body);
			g.imageTime = System.currentTimeMillis();
			S.pushGroup(g, by, S.nick(by) + " changed group image", obj("type", "groupImageChange", "groupId", g.id, "byJid", jid(by)));
			return result("sucess");
		case "groupNameChange":
			// The new name is the raw body read as ISO-8859-1, not JSON.
			g.name = r.text();
			S.pushGroup(g, by, S.nick(by) + " changed group name", obj("type", "groupNameChange", "groupId", g.id, "name", g.name, "byJid", jid(by)));
			return result("sucess");
		case "groupMemberAdded": {
			JsonObject b = r.json();
			List<String> added = new ArrayList<>();
			for (String m : strings(b.get("members")))
				added.add(local(m));
			for (String n : strings(b.get("invitedMembers")))
				if (!g.invited.contains(n))
					g.invited.add(n);
			S.addMembers(g, added, by);
			return result("sucess");
		}
		case "groupMemberRemoved": {
			String member = local(r.text());
			// The member is removed first and then told separately with a "kicked" push before the
			// group is notified.
			if (!g.members.remove(member))
				return result("not a member of this group");
			S.push(member, "You were removed from a group", obj("type", "kicked", "groupId", g.id));
			S.pushGroup(g, by, S.nick(member) + " was removed",
					obj("type", "groupMemberRemoved", "groupId", g.id, "member", jid(member), "admin", jid(g.admin)));
			return result("sucess");
		}
		}
		return error(400, "unknown Action-Type");
	}

	// ---- :9090/plugins/activity/userservice

	static Res activity(Req r) {
		if (r.method.equals("POST")) {
			// A missing "data" part parses as "{}", which then fails the activityId check with a
			// message rather than an error code.
			JsonObject data = JsonParser.parseString(r.part("data").isEmpty() ? "{}" : r.part("data")).getAsJsonObject();
			if (str(data, "activityId").isEmpty())
				return result("activity data required");
			// The acting user comes from "userName" when present, otherwise from "jid".
			String user = local(data.has("userName") ? str(data, "userName") : str(data, "jid"));
			S.activity(data, user);
			if (r.file("picture") != null)
				S.storeImage(str(data, "activityId") + ".png", r.file("picture"));
			return result("ok");
		}
		if (r.q("type").equals("getGoals")) {
			// Here "jid" names the group, not a user.
			Group g = S.groups.get(local(r.q("jid")));
			if (g == null)
				return error(404, "no such group");
			return result(goals(g));
		}
		return error(400, "unknown request");
	}

	// the week's progress of each member and of the group; groupRank = share of the other groups less complete than this one
	static JsonObject goals(Group g) {
		JsonArray userData = new JsonArray();
		int exercises = 0, foods = 0, minutes = 0, goals = 0, done = 0;
		long steps = 0, topSteps = 0;
		for (String m : g.members) {
			// week() gives exercises, foods and minutes at indexes 0, 1 and 2; a member's goal is
			// the sum of their activity and food goals.
			int[] w = S.week(m);
			int goal = S.goal(m, "activityCount") + S.goal(m, "foodCount");
			long today = S.stepsToday(m);
			userData.add(obj("jid", jid(m), "exerciseCount", w[0], "foodCount", w[1], "timeCount", w[2], "stepCount", today,
					"activity", (w[0] + w[1]) + "/" + goal));
			exercises += w[0];
			foods += w[1];
			minutes += w[2];
			goals += goal;
			// A member counts as done only with a positive goal met: goal 0 never counts, even
			// with activities logged.
			if (goal > 0 && w[0] + w[1] >= goal)
				done++;
			steps += today;
			topSteps = Math.max(topSteps, today);
		}
		double mine = completion(g), others = 0, below = 0;
		for (Group other : S.groups.values())
			if (other != g) {
				// Ties are not counted as below: with 4 other groups and 1 less complete,
				// groupRank is 1/4 = 0.25; with no other groups it is 0.
				others++;
				if (completion(other) < mine)
					below++;
			}
		JsonObject groupData = obj("notifyString", done, "sameSizeAverageExerciseTimeCount", g.members.isEmpty() ? 0.0 : (double) minutes / g.members.size(),
				"exerciseCount", exercises, "foodCount", foods, "timeCount", minutes, "totalGroupAcivities", goals,
				"groupRank", others == 0 ? 0.0 : below / others);
		// yayeSteps is the sum of the members' steps today and dogSteps the largest single count.
		return obj("userData", userData, "groupData", groupData, "yayeSteps", steps, "dogSteps", topSteps);
	}

	/**
	 * Done activities over goals summed across members, e.g. 3 of 4 gives 0.75; it can exceed 1
	 * and is 0 when nobody has a goal.
	 */
	static double completion(Group g) {
		int done = 0, goal = 0;
		for (String m : g.members) {
			int[] w = S.week(m);
			done += w[0] + w[1];
			goal += S.goal(m, "activityCount") + S.goal(m, "foodCount");
		}
		return goal == 0 ? 0 : (double) done / goal;
	}

	// ---- :80/index.php?func=... and the catalogue's images

	static Res php(Req r) {
		if (r.path.startsWith("/images/"))
			return new Res(200, PNG, "image/png");
		if (!r.path.equals("/index.php"))
			return error(404, "not found");
		// Only a POST with a body is parsed; otherwise an empty object makes every field lookup
		// find nothing.
		JsonObject b = r.method.equals("POST") && r.body.length > 0 ? r.json() : new JsonObject();
		String user = str(b, "username");
		JsonArray recipes = S.catalogue.getAsJsonArray("recipes");
		switch (r.q("func")) {
		case "getOfflineMsgs":
			// This func names the user by "user_name" rather than "username".
			return offlineMessages(local(str(b, "user_name")), str(b, "last_msg_id"));
		case "getAllRecipes":
			return ok(obj("recipesList", recipes));
		case "getFiveRecipes": {
			JsonArray five = new JsonArray();
			for (int i = 0; i < Math.min(5, recipes.size()); i++)
				five.add(recipes.get(i));
			return ok(obj("recipesList", five));
		}
		case "getProgramInfo": {
			JsonObject p = S.program(str(b, "id"));
			if (p == null)
				return error(404, "no such program");
			Enrolment e = S.enrolment(user, str(b, "id"));
			JsonObject info = p.deepCopy();
			info.addProperty("is_active", e != null);
			// A user who is not enrolled is shown as being at step 1.
			info.addProperty("current_step", e == null ? 1 : currentStep(e));
			return result(info);
		}
		case "enrollProgram": {
			JsonObject p = S.program(str(b, "program_id"));
			User u = S.users.get(user);
			if (p == null || u == null)
				return error(404, "unknown user or program");
			// Enrolling drops the user's other enrolments of the same program type, so at most one
			// per type remains; the weekly goal then becomes the program's required count, under
			// activityCount for exercise and foodCount for any other type.
			S.enrolments.removeIf(e -> e.user.equals(user) && str(S.program(e.program), "type").equals(str(p, "type")));
			Enrolment e = new Enrolment();
			e.user = user;
			e.program = str(p, "id");
			e.since = System.currentTimeMillis();
			S.enrolments.add(e);
			u.profile.addProperty(str(p, "type").equals("exercise") ? "activityCount" : "foodCount", num(p, "required_weekly_activities"));
			return result("ok");
		}
		case "cancelProgram": {
			JsonObject p = S.program(str(b, "program_id"));
			User u = S.users.get(user);
			if (p == null || u == null)
				return error(404, "unknown user or program");
			S.enrolments.removeIf(e -> e.user.equals(user) && e.program.equals(str(p, "id")));
			// Only food programs reset their goal to 0 on cancel; cancelling an exercise program
			// leaves activityCount as it was.
			if (str(p, "type").equals("food"))
				u.profile.addProperty("foodCount", 0);
			return result("ok");
		}
		case "getUserPrograms":
			return ok(S.userPrograms(user));
		case "getAllGroups":
			return ok(obj("result", S.catalogue.getAsJsonArray("programGroups"), "user_programs", S.userPrograms(user)));
		case "getLatestGroups": {
			JsonArray all = S.catalogue.getAsJsonArray("programGroups"), latest = new JsonArray();
			// Takes the last limit entries: 10 groups with limit 3 gives indexes 7, 8 and 9; a
			// limit above the size gives all of them.
			for (int i = Math.max(0, all.size() - num(b, "limit")); i < all.size(); i++)
				latest.add(all.get(i));
			return result(latest);
		}
		case "getGroupPrograms": {
			JsonArray programs = new JsonArray();
			for (JsonElement p : S.catalogue.getAsJsonArray("programs"))
				if (str(p.getAsJsonObject(), "group_id").equals(str(b, "group_id")))
					programs.add(S.programItem(p.getAsJsonObject(), user));
			return result(obj("programs", programs));
		}
		case "getUserGoals": {
			JsonArray programs = new JsonArray();
			for (Enrolment e : S.enrolled(user))
				programs.add(S.programItem(S.program(e.program), user));
			int[] w = S.week(user);
			return result(obj("programs", programs, "exercise_activities", w[0], "food_activities", w[1],
					"exercise_goals", S.goal(user, "activityCount"), "food_goals", S.goal(user, "foodCount")));
		}
		}
		return error(400, "unknown func");
	}

	// the groupchat messages of the user's groups archived after last_msg_id (all of them when it is unknown)
	static Res offlineMessages(String user, String lastId) {
		int start = 0;
		// Searches backwards for last_msg_id; if it is empty or not found, start stays 0 and every
		// archived message is considered.
		for (int i = S.messages.size() - 1; i >= 0 && !lastId.isEmpty(); i--)
			if (S.messages.get(i).id.equals(lastId)) {
				start = i + 1;
				break;
			}
		JsonArray list = new JsonArray();
		for (Msg m : S.messages.subList(start, S.messages.size())) {
			Group g = S.groups.get(m.group);
			// Only messages of groups that still exist and still list the user are returned;
			// withJid is group@MUC/nick.
			if (g != null && g.members.contains(user))
				list.add(obj("body", m.body, "withJid", m.group + "@" + MUC + "/" + m.nick, "time", m.time, "messageId", m.id));
		}
		return ok(obj("server_time", System.currentTimeMillis(), "messages", list));
	}
}
