// Stands in for the app's server (Openfire with the product's HTTP plugins, and the PHP API); it is not the real server.
// Xmpp: the XMPP service on 127.0.0.1:5222 as Smack 3.2.1 and the app use it: no TLS, no SASL (so login is jabber:iq:auth),
// roster, presence, MUC on conference.chat.example whose rooms are the groups of the state, chat messages, getUserGoals.
package yayeserver;

import static yayeserver.State.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Accepts unencrypted XMPP connections on local port 5222 and gives each socket its own daemon
 * thread. Each thread builds every top-level stanza into an El tree and handles it while holding
 * State.S, so sessions, rooms and the offline queue are only touched under that lock. Until
 * jabber:iq:auth succeeds, messages and presence are dropped and other iqs get not-authorized.
 * Rooms are keyed by group id and share State with the HTTP side: group messages are archived
 * there, and members without a session get a printed push instead.
 */
final class Xmpp {

	static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";

	// all guarded by State.S
	static final Map<String, Session> sessions = new LinkedHashMap<>();
	static final Map<String, Room> rooms = new HashMap<>();
	static final Map<String, List<String>> offline = new HashMap<>();

	static final class Room {
		final Map<String, String> occupants = new LinkedHashMap<>(); // full JID -> nick
		final List<String> owners = new ArrayList<>();
	}

	// one element of a stanza as read from the stream
	static final class El {
		final String name, ns;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(XMLStreamReader r) {
			name = r.getLocalName();
			ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
			for (int i = 0; i < r.getAttributeCount(); i++) {
				String prefix = r.getAttributePrefix(i);
				attrs.put((prefix == null || prefix.isEmpty() ? "" : prefix + ":") + r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
		}

		String attr(String n) {
			return attrs.get(n);
		}

		El child(String n) {
			for (El k : kids)
				if (k.name.equals(n))
					return k;
			return null;
		}

		String childText(String n) {
			El k = child(n);
			return k == null ? null : k.text.toString();
		}

		String xml(String parentNs) {
			StringBuilder b = new StringBuilder("<").append(name);
			if (!ns.equals(parentNs))
				b.append(" xmlns='").append(esc(ns)).append('\'');
			for (Map.Entry<String, String> a : attrs.entrySet())
				b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
			b.append('>').append(esc(text.toString()));
			for (El k : kids)
				b.append(k.xml(ns));
			return b.append("</").append(name).append('>').toString();
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static boolean isMuc(String jid) {
		int at = jid.indexOf('@'), slash = jid.indexOf('/');
		String host = jid.substring(at + 1, slash < 0 || slash < at ? jid.length() : slash);
		return at > 0 && host.startsWith("conference.");
	}

	static void start() throws IOException {
		ServerSocket server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true)
				try {
					daemon(new Session(server.accept())::run);
				} catch (IOException e) {
					e.printStackTrace();
				}
		});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "yaye-xmpp");
		t.setDaemon(true);
		t.start();
	}

	static List<Session> sessionsOf(String user) {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions.values())
			if (s.user.equals(user))
				list.add(s);
		return list;
	}

	// to every session of a user, or kept until the user is next online
	static void toUser(String user, String stanza) {
		List<Session> list = sessionsOf(user);
		if (list.isEmpty())
			offline.computeIfAbsent(user, u -> new ArrayList<>()).add(stanza);
		for (Session s : list)
			s.sendTo(stanza);
	}

	static String mucPresence(String roomJid, String nick, String full, String type, String statuses) {
		String user = local(full);
		Group g = S.groups.get(local(roomJid));
		Room room = rooms.get(local(roomJid));
		boolean owner = (g != null && g.admin.equals(user)) || (room != null && room.owners.contains(user));
		return "<presence from='" + esc(roomJid + "/" + nick) + "'" + (type == null ? "" : " type='" + type + "'") + "><x xmlns='" + MUC_USER
				+ "'><item affiliation='" + (type != null ? "none" : owner ? "owner" : "member") + "' role='"
				+ (type != null ? "none" : owner ? "moderator" : "participant") + "' jid='" + esc(full) + "'/>" + statuses + "</x></presence>";
	}

	static String groupchat(Msg m, String extra) {
		return "<message from='" + esc(m.group + "@" + MUC + "/" + m.nick) + "' type='groupchat' id='" + esc(m.id) + "'><body>" + esc(m.body)
				+ "</body>" + extra + "</message>";
	}

	static final class Session implements Runnable {
		final Socket socket;
		final Writer out;
		String user = "", full;
		boolean available;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				try {
					socket.close(); // the reading thread then ends the session
				} catch (IOException closed) {
					// closed already
				}
			}
		}

		// the stanza addressed to this session
		void sendTo(String stanza) {
			send(stanza.replaceFirst("^<(\\w+)", "<$1 to='" + esc(full).replace("$", "\\$") + "'"));
		}

		@Override
		public void run() {
			try {
				XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream(), "UTF-8");
				Deque<El> open = new ArrayDeque<>();
				int depth = 0;
				while (r.hasNext()) {
					int event = r.next();
					if (event == XMLStreamConstants.START_ELEMENT) {
						if (++depth == 1) {
							send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
									+ UUID.randomUUID().toString().substring(0, 8) + "' from='" + DOMAIN + "' version='1.0'>"
									+ "<stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
							continue;
						}
						El e = new El(r);
						if (!open.isEmpty())
							open.peek().kids.add(e);
						open.push(e);
					} else if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && !open.isEmpty())
						open.peek().text.append(r.getText());
					else if (event == XMLStreamConstants.END_ELEMENT) {
						if (--depth == 0)
							break;
						El e = open.pop();
						if (open.isEmpty())
							synchronized (S) {
								stanza(e);
							}
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				send("</stream:stream>");
				close();
			}
		}

		void close() {
			synchronized (S) {
				if (sessions.get(full) == this) {
					sessions.remove(full);
					for (Map.Entry<String, Room> room : rooms.entrySet())
						leave(room.getKey() + "@" + MUC, room.getValue());
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		void stanza(El e) {
			if (e.name.equals("iq"))
				iq(e);
			else if (full == null)
				return;
			else if (e.name.equals("message"))
				message(e);
			else if (e.name.equals("presence"))
				presence(e);
		}

		/**
		 * Unlike an XMPP server, which returns the user's stored contacts, a roster get here
		 * always gets an empty roster, and roster sets fall through to feature-not-implemented.
		 */
		void iq(El e) {
			String id = esc(String.valueOf(e.attr("id"))), type = String.valueOf(e.attr("type")), to = e.attr("to");
			El q = e.kids.isEmpty() ? null : e.kids.get(0);
			String ns = q == null ? "" : q.ns;
			if (type.equals("result") || type.equals("error"))
				return;
			if (ns.equals("jabber:iq:auth")) {
				if (type.equals("get"))
					send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>" + esc(String.valueOf(q.childText("username")))
							+ "</username><password/><resource/></query></iq>");
				else
					login(id, q);
			} else if (full == null)
				send("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			else if (to != null && isMuc(to))
				roomIq(id, type, to, q);
			else if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind"))
				send("<iq type='result' id='" + id + "'><bind xmlns='" + ns + "'><jid>" + esc(full) + "</jid></bind></iq>");
			else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session"))
				send("<iq type='result' id='" + id + "'/>");
			else if (ns.equals("jabber:iq:roster") && type.equals("get"))
				send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
			else if (ns.equals("getUserGoals")) {
				String goalsOf = String.valueOf(q.attr("jid"));
				send("<iq type='result' id='" + id + "'><query xmlns='getUserGoals' jid='" + esc(goalsOf) + "'><foodGoals>"
						+ S.goal(local(goalsOf), "foodCount") + "</foodGoals><exerciseGoals>" + S.goal(local(goalsOf), "activityCount")
						+ "</exerciseGoals></query></iq>");
			} else
				error(id);
		}

		void error(String id) {
			send("<iq type='error' id='" + id + "'><error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}

		// jabber:iq:auth set: the password is the code the app registered with
		void login(String id, El q) {
			String name = local(q.childText("username")), resource = q.childText("resource");
			User u = S.users.get(name);
			if (u == null || !u.password.equals(q.childText("password"))) {
				send("<iq type='error' id='" + id + "'><error code='401' type='auth'><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				return;
			}
			user = name;
			full = jid(name) + "/" + (resource == null || resource.isEmpty() ? "yaye" : resource);
			Session old = sessions.put(full, this);
			if (old != null)
				old.close();
			send("<iq type='result' id='" + id + "' to='" + esc(full) + "'/>");
		}

		void roomIq(String id, String type, String to, El q) {
			String gid = local(to);
			Room room = rooms.get(gid);
			String ns = q == null ? "" : q.ns;
			if (ns.equals(MUC_OWNER) && type.equals("get")) {
				Group g = S.groups.get(gid);
				StringBuilder owners = new StringBuilder();
				for (String o : room == null ? List.<String>of() : room.owners)
					owners.append("<value>").append(esc(jid(o))).append("</value>");
				send("<iq type='result' id='" + id + "' from='" + esc(to) + "'><query xmlns='" + MUC_OWNER + "'><x xmlns='jabber:x:data' type='form'>"
						+ "<title>Configuration of room " + esc(gid) + "</title>"
						+ "<field var='FORM_TYPE' type='hidden'><value>http://jabber.org/protocol/muc#roomconfig</value></field>"
						+ "<field var='muc#roomconfig_roomname' type='text-single' label='Room name'><value>" + esc(g == null ? gid : g.name) + "</value></field>"
						+ "<field var='muc#roomconfig_persistentroom' type='boolean' label='Make room persistent'><value>1</value></field>"
						+ "<field var='muc#roomconfig_publicroom' type='boolean' label='List room in directory'><value>0</value></field>"
						+ "<field var='muc#roomconfig_membersonly' type='boolean' label='Members only'><value>0</value></field>"
						+ "<field var='muc#roomconfig_roomowners' type='jid-multi' label='Room owners'>" + owners + "</field>"
						+ "</x></query></iq>");
			} else if (ns.equals(MUC_OWNER) && type.equals("set") && room != null) {
				// Of the submitted room configuration, only the room owners field is applied; a
				// MUC service would also apply the name, persistence, membership and other fields
				// of the form.
				El form = q.child("x");
				for (El field : form == null ? List.<El>of() : form.kids)
					if ("muc#roomconfig_roomowners".equals(field.attr("var"))) {
						room.owners.clear();
						for (El value : field.kids)
							room.owners.add(local(value.text.toString()));
					}
				send("<iq type='result' id='" + id + "' from='" + esc(to) + "'/>");
			} else if (ns.equals("http://jabber.org/protocol/disco#items") && type.equals("get")) {
				StringBuilder items = new StringBuilder();
				if (room != null)
					for (String nick : room.occupants.values())
						items.append("<item jid='").append(esc(to + "/" + nick)).append("' name='").append(esc(nick)).append("'/>");
				send("<iq type='result' id='" + id + "' from='" + esc(to) + "'><query xmlns='" + ns + "'>" + items + "</query></iq>");
			} else
				error(id);
		}

		void message(El e) {
			String to = e.attr("to"), id = e.attr("id") == null ? UUID.randomUUID().toString() : e.attr("id");
			if (to == null)
				return;
			if (isMuc(to)) {
				El x = e.child("x");
				El invite = x == null || !x.ns.equals(MUC_USER) ? null : x.child("invite");
				if (invite != null) {
					String reason = invite.childText("reason");
					toUser(local(invite.attr("to")), "<message from='" + esc(local(to) + "@" + MUC) + "' id='" + esc(id) + "'><x xmlns='" + MUC_USER
							+ "'><invite from='" + esc(full) + "'>" + (reason == null ? "" : "<reason>" + esc(reason) + "</reason>")
							+ "</invite></x></message>");
				} else if ("groupchat".equals(e.attr("type")) && e.childText("body") != null)
					groupMessage(local(to), id, e.childText("body"));
				return;
			}
			StringBuilder b = new StringBuilder("<message from='" + esc(full) + "' id='" + esc(id) + "'");
			if (e.attr("type") != null)
				b.append(" type='").append(esc(e.attr("type"))).append('\'');
			b.append('>');
			for (El k : e.kids)
				b.append(k.xml("jabber:client"));
			String stanza = b.append("</message>").toString();
			Session target = to.indexOf('/') > 0 ? sessions.get(to) : null;
			if (target != null)
				target.sendTo(stanza);
			else
				toUser(local(to), stanza);
		}

		// archived, then to every occupant and every online member of the group; members offline get the push
		void groupMessage(String gid, String id, String body) {
			// The message is archived and relayed even when the sender has not joined the room,
			// whereas a standard MUC service answers a non-occupant's groupchat message with an
			// error.
			Room room = rooms.get(gid);
			String nick = room == null ? null : room.occupants.get(full);
			Msg m = S.archive(gid, id, nick == null ? full : nick, body);
			if (body.contains("activity"))
				try {
					JsonObject data = JsonParser.parseString(unescapeHtml(body)).getAsJsonObject();
					if (str(data, "type").equals("activity"))
						S.activity(data, user);
				} catch (RuntimeException notJson) {
					// not an activity
				}
			Set<Session> to = new LinkedHashSet<>();
			if (room != null)
				for (String occupant : room.occupants.keySet())
					if (sessions.containsKey(occupant))
						to.add(sessions.get(occupant));
			Group g = S.groups.get(gid);
			for (String member : g == null ? List.<String>of() : g.members) {
				List<Session> online = sessionsOf(member);
				to.addAll(online);
				User u = S.users.get(member);
				if (online.isEmpty() && u != null && u.messagesOn)
					S.push(member, "New message in " + g.name,
							obj("type", "message", "from", gid + "@" + MUC + "/" + m.nick, "messageid", m.id, "body", unescapeHtml(m.body)));
			}
			String stanza = groupchat(m, "");
			for (Session s : to)
				s.sendTo(stanza);
		}

		void presence(El e) {
			String to = e.attr("to"), type = e.attr("type");
			if (to != null && isMuc(to) && to.indexOf('/') > 0) {
				roomPresence(to.substring(0, to.indexOf('/')), to.substring(to.indexOf('/') + 1), type);
				return;
			}
			if (to != null)
				return;
			// Presence without a recipient is never broadcast to contacts, as an XMPP server would
			// do; it only sets the available flag and, on available presence, flushes the stanzas
			// kept while the user was offline.
			available = type == null;
			List<String> kept = available ? offline.remove(user) : null;
			if (kept != null)
				for (String stanza : kept)
					sendTo(stanza);
		}

		// join (creating the room when it is new: status 110 then 201) or leave
		void roomPresence(String roomJid, String nick, String type) {
			String gid = local(roomJid);
			Room room = rooms.get(gid);
			if ("unavailable".equals(type)) {
				if (room != null)
					leave(roomJid, room);
				return;
			}
			if (type != null)
				return;
			boolean created = room == null && !S.groups.containsKey(gid);
			if (room == null) {
				room = new Room();
				rooms.put(gid, room);
				if (created)
					room.owners.add(user);
			}
			boolean joined = room.occupants.containsKey(full);
			for (Map.Entry<String, String> o : room.occupants.entrySet())
				if (!o.getKey().equals(full))
					sendTo(mucPresence(roomJid, o.getValue(), o.getKey(), null, ""));
			room.occupants.put(full, nick);
			for (String o : room.occupants.keySet())
				if (!o.equals(full) && sessions.containsKey(o))
					sessions.get(o).sendTo(mucPresence(roomJid, nick, full, null, ""));
			sendTo(mucPresence(roomJid, nick, full, null, created ? "<status code='110'/><status code='201'/>" : "<status code='110'/>"));
			if (created || joined)
				return;
			SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
			List<Msg> history = new ArrayList<>();
			for (Msg m : S.messages)
				if (m.group.equals(gid))
					history.add(m);
			// Any history limits the joining client sends in its presence are ignored: a first
			// join always replays up to the last 20 archived messages of the group, each with a
			// UTC delay stamp.
			for (Msg m : history.subList(Math.max(0, history.size() - 20), history.size()))
				sendTo(groupchat(m, "<delay xmlns='urn:xmpp:delay' from='" + esc(gid + "@" + MUC) + "' stamp='" + stamp.format(new Date(m.time)) + "'/>"));
		}

		void leave(String roomJid, Room room) {
			String nick = room.occupants.remove(full);
			if (nick == null)
				return;
			for (String o : room.occupants.keySet())
				if (sessions.containsKey(o))
					sessions.get(o).sendTo(mucPresence(roomJid, nick, full, "unavailable", ""));
			sendTo(mucPresence(roomJid, nick, full, "unavailable", "<status code='110'/>"));
		}
	}
}
