/*
 * Stand-in for the chat backend (not part of the product): a small XMPP server for the domain
 * a.chat.example with legacy digest auth, rosters, presence, messages and rooms at
 * conference.a.chat.example, plus the buzz page service and the HTTP plugin (see Buzz).
 * Accounts live in memory. Start: java stubs.server.ChatServer [xmppPort [httpPort [pagesDir]]]
 * (defaults 5222, 9090, -Dchat.pages or stubs/pages); seeded accounts come from
 * -Dchat.users=user:pass,... and rooms from -Dchat.rooms=name[:password[:max]],...
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Runs an in-memory XMPP server for tests. An accept thread starts one Session thread per socket.
 * Every stanza goes through the synchronized handle, so accounts, rosters, rooms and sessions
 * change under a single lock. Before auth, only iq stanzas are handled, and all of them except
 * auth get an error. Subscription presences update both rosters and push the changed items.
 * Messages for offline users are stored and replayed on the user's first available presence. A
 * room is created by its first join, and it closes when that creator leaves. The received, sent
 * and messages logs are there for tests to read.
 */
public final class ChatServer {
    public static final String DOMAIN = "a.chat.example", BUZZ = "buzz." + DOMAIN, MUC = "conference." + DOMAIN;
    static final String ROSTER = "jabber:iq:roster", AUTH = "jabber:iq:auth", MUC_NS = "http://jabber.org/protocol/muc",
            MUC_USER = MUC_NS + "#user", MUC_OWNER = MUC_NS + "#owner", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** An account and its roster (bare jid to item). */
    public static final class Account {
        public final String user;
        public String password, name = "", avatar;
        public final Map<String, Item> roster = new LinkedHashMap<>();
        /** Subscription requests and messages kept until the user is online. */
        public final List<Node> offline = new ArrayList<>();

        Account(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** A roster item: to = the owner receives the contact's presence, from = the contact receives the owner's. */
    public static final class Item {
        public String name, ask;
        public boolean to, from;

        public String subscription() {
            return to && from ? "both" : to ? "to" : from ? "from" : "none";
        }
    }

    public static final class Room {
        public final String jid;
        public String password, owner;
        public int max;
        public final Set<String> banned = new HashSet<>();
        public final Map<String, Session> occupants = new LinkedHashMap<>();

        Room(String jid) {
            this.jid = jid;
        }
    }

    private final int xmppPortWanted, httpPortWanted;
    final File pages;
    final Buzz buzz = new Buzz(this);
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>()),
            sent = Collections.synchronizedList(new ArrayList<String>()),
            messages = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket listener;
    private int pushes;
    public boolean verbose;

    public ChatServer(int xmppPort, int httpPort, File pagesDir) {
        xmppPortWanted = xmppPort;
        httpPortWanted = httpPort;
        pages = pagesDir;
        for (String s : System.getProperty("chat.users", "demo:demo,teman:teman").split(",")) {
            String[] a = s.split(":");
            if (a.length == 2) addAccount(a[0], a[1]);
        }
        for (String s : System.getProperty("chat.rooms", "lobby,rahasia:kunci").split(",")) {
            String[] a = s.split(":");
            if (a[0].length() > 0) addRoom(a[0], a.length > 1 && a[1].length() > 0 ? a[1] : null, a.length > 2 ? Integer.parseInt(a[2]) : 0);
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 5222,
                args.length > 1 ? Integer.parseInt(args[1]) : 9090,
                new File(args.length > 2 ? args[2] : System.getProperty("chat.pages", "stubs/pages")));
        s.verbose = true;
        s.start();
        System.out.println("chat server stand-in: XMPP " + s.xmppPort() + ", HTTP " + s.httpPort() + ", pages " + s.pages
                + ", accounts " + s.accounts().keySet() + ", rooms " + s.rooms().keySet());
    }

    public ChatServer start() throws IOException {
        listener = new ServerSocket(xmppPortWanted, 50, InetAddress.getLoopbackAddress());
        buzz.startHttp(httpPortWanted);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket c = listener.accept();
                    Session s = new Session(this, c);
                    synchronized (this) {
                        sessions.add(s);
                    }
                    new Thread(s, "session " + s.streamId).start();
                }
            } catch (IOException e) {
                // listener closed by stop()
            }
        }, "chat server accept");
        t.setDaemon(!verbose);
        t.start();
        return this;
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) { }
        buzz.stopHttp();
        for (Session s : sessions()) s.close();
    }

    // ---- what tests observe and drive

    public int xmppPort() { return listener.getLocalPort(); }
    public int httpPort() { return buzz.httpPort(); }
    public synchronized Map<String, Account> accounts() { return new LinkedHashMap<>(accounts); }
    public synchronized Map<String, Room> rooms() { return new LinkedHashMap<>(rooms); }
    public synchronized List<Session> sessions() { return new ArrayList<>(sessions); }
    /** Every stanza received, as "user: xml" (user "-" before auth). */
    public List<String> received() { synchronized (received) { return new ArrayList<>(received); } }
    /** Every stanza sent, as "user: xml". */
    public List<String> sent() { synchronized (sent) { return new ArrayList<>(sent); } }
    /** Every chat or room message passed on, as "from>to: body". */
    public List<String> messages() { synchronized (messages) { return new ArrayList<>(messages); } }

    /** Waits for a received stanza containing fragment and returns it, or null after the timeout. */
    public String awaitReceived(String fragment, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(20))
            for (String s : received()) if (s.contains(fragment)) return s;
        return null;
    }

    /** Users with an available session, sorted. */
    public synchronized List<String> online() {
        Set<String> u = new TreeSet<>();
        for (Session s : sessions) if (s.available) u.add(s.user());
        return new ArrayList<>(u);
    }

    public synchronized Account addAccount(String user, String password) {
        Account a = new Account(user.toLowerCase(), password);
        accounts.put(a.user, a);
        return a;
    }

    synchronized Account account(String user) {
        return user == null ? null : accounts.get(user.toLowerCase());
    }

    public synchronized Room addRoom(String name, String password, int max) {
        Room r = new Room(name.toLowerCase() + "@" + MUC);
        r.password = password;
        r.max = max;
        rooms.put(r.jid, r);
        return r;
    }

    /** Sends svc (an svc element as XML, e.g. <svc burl='p:server' tab='online'>...) to the user's sessions. */
    public synchronized int push(String user, String svc) throws IOException {
        return push(user, Node.parse(svc));
    }

    synchronized int push(String user, Node svc) {
        int n = 0;
        for (Session s : sessions)
            if (user.equals(s.user())) {
                push(s, svc);
                n++;
            }
        return n;
    }

    void push(Session s, Node svc) {
        Node iq = new Node("iq").attr("type", "set").attr("id", "svc" + ++pushes).attr("from", BUZZ).attr("to", s.jid());
        iq.add("query").attr("xmlns", Buzz.SVC).add(svc.copy());
        s.send(iq);
    }

    /** Closes a room: every occupant gets the room:close svc with the reason. */
    public synchronized void closeRoom(String roomJid, String reason) {
        Room r = rooms.remove(roomJid);
        if (r == null) return;
        Node svc = new Node("svc").attr("burl", "p:room:close");
        svc.add("room").attr("room", r.jid).text(reason);
        for (Session o : r.occupants.values()) push(o, svc);
    }

    // ---- logging

    void log(String line) {
        if (verbose) System.out.println(line);
    }

    void logSent(Session s, Node stanza) {
        String line = (s.account == null ? "-" : s.user()) + ": " + stanza;
        sent.add(line);
        log("SEND " + line);
    }

    // ---- XMPP

    synchronized void handle(Session s, Node st) {
        String line = (s.account == null ? "-" : s.user()) + ": " + st;
        received.add(line);
        log("RECV " + line);
        if (st.name.equals("iq")) iq(s, st);
        else if (s.account == null) return;
        else if (st.name.equals("presence")) presence(s, st);
        else if (st.name.equals("message")) message(s, st);
    }

    synchronized void disconnected(Session s) {
        if (sessions.remove(s) && s.available) offline(s, new Node("presence").attr("type", "unavailable"));
    }

    static Node result(Session s, Node iq) {
        return new Node("iq").attr("type", "result").attr("id", iq.attr("id"))
                .attr("from", iq.attr("to") == null ? DOMAIN : iq.attr("to")).attr("to", s.account == null ? null : s.jid());
    }

    static Node error(Session s, Node st, String code, String type, String condition) {
        Node e = st.copy().attr("type", "error").attr("from", st.attr("to") == null ? DOMAIN : st.attr("to"));
        e.attrs.remove("to");
        if (s.account != null) e.attr("to", s.jid());
        e.add("error").attr("code", code).attr("type", type).add(condition).attr("xmlns", STANZAS);
        return e;
    }

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    static String domainOf(String jid) {
        String b = bare(jid);
        return b.substring(b.indexOf('@') + 1);
    }

    /** The local account a jid at this domain names, or null. */
    Account local(String jid) {
        String b = bare(jid);
        return domainOf(b).equals(DOMAIN) && b.indexOf('@') > 0 ? accounts.get(b.substring(0, b.indexOf('@'))) : null;
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void iq(Session s, Node iq) {
        String type = iq.attr("type");
        Node q = iq.kids.isEmpty() ? null : iq.kids.get(0);
        String ns = q == null ? null : q.attr("xmlns");
        if ("result".equals(type) || "error".equals(type)) return;
        if (AUTH.equals(ns)) auth(s, iq, q);
        else if (s.account == null) s.send(error(s, iq, "401", "auth", "not-authorized"));
        else if ("urn:xmpp:ping".equals(ns)) s.send(result(s, iq));
        else if (ROSTER.equals(ns)) roster(s, iq, q);
        else if (Buzz.PAGE.equals(ns)) s.send(buzz.page(s, iq, q));
        else if (Buzz.SVC.equals(ns)) buzz.svc(s, iq, q);
        else if (MUC_OWNER.equals(ns)) roomConfig(s, iq, q);
        else s.send(error(s, iq, "501", "cancel", "feature-not-implemented"));
    }

    private void auth(Session s, Node iq, Node q) {
        Node r = result(s, iq);
        Node rq = r.add("query").attr("xmlns", AUTH);
        if ("get".equals(iq.attr("type"))) {
            for (String f : new String[] {"username", "digest", "password", "resource"}) rq.add(f);
            s.send(r);
            return;
        }
        Account a = account(q.childText("username"));
        String resource = q.childText("resource"), digest = q.childText("digest");
        String err = a == null ? "Username tidak terdaftar"
                : resource == null ? "Resource kosong"
                : digest != null ? (digest.equalsIgnoreCase(sha1(s.streamId + a.password)) ? null : "Password salah")
                : a.password.equals(q.childText("password")) ? null : "Password salah";
        if (err != null) {
            Node e = error(s, iq, "401", "auth", "not-authorized");
            e.kids.clear();
            e.add("query").attr("xmlns", AUTH);
            e.add("error").attr("code", "401").attr("type", "auth").add("not-authorized").attr("xmlns", STANZAS);
            e.add("message").text(err);
            s.send(e);
            return;
        }
        s.account = a;
        s.resource = resource.toLowerCase();
        s.send(r.attr("to", s.jid()));
    }

    // ---- roster

    Node itemNode(String jid, Item i) {
        Node n = new Node("item").attr("jid", jid);
        if (i == null) return n.attr("subscription", "remove");
        return n.attr("name", i.name != null ? i.name : jid.substring(0, jid.indexOf('@')))
                .attr("subscription", i.subscription()).attr("ask", i.ask);
    }

    private void pushRoster(Account a, String jid) {
        for (Session s : sessions)
            if (a.user.equals(s.user())) {
                Node iq = new Node("iq").attr("type", "set").attr("id", "roster" + ++pushes).attr("to", s.jid());
                iq.add("query").attr("xmlns", ROSTER).add(itemNode(jid, a.roster.get(jid)));
                s.send(iq);
            }
    }

    private static Item item(Account a, String jid) {
        Item i = a.roster.get(jid);
        if (i == null) a.roster.put(jid, i = new Item());
        return i;
    }

    private void roster(Session s, Node iq, Node q) {
        Account a = s.account;
        Node r = result(s, iq);
        if ("get".equals(iq.attr("type"))) {
            Node rq = r.add("query").attr("xmlns", ROSTER);
            for (Map.Entry<String, Item> e : a.roster.entrySet()) rq.add(itemNode(e.getKey(), e.getValue()));
        } else {
            for (Node it : q.kids) {
                if (it.attr("jid") == null) continue;
                String jid = bare(it.attr("jid"));
                if ("remove".equals(it.attr("subscription"))) {
                    // Both sides lose the item; the removed contact is told with a remove push.
                    a.roster.remove(jid);
                    Account c = local(jid);
                    if (c != null && c.roster.remove(s.bare()) != null) pushRoster(c, s.bare());
                } else if (jid.indexOf('@') > 0) {
                    item(a, jid).name = it.attr("name") != null ? it.attr("name") : item(a, jid).name;
                    pushRoster(a, jid);
                }
            }
        }
        s.send(r);
    }

    // ---- presence

    /** Sends st to the user's available sessions; keeps it for later when there are none and store is set. */
    boolean deliver(Account c, Node st, boolean store) {
        boolean done = false;
        for (Session o : sessions)
            if (o.available && c.user.equals(o.user())) {
                o.send(st.copy().attr("to", o.jid()));
                done = true;
            }
        if (!done && store) c.offline.add(st);
        return done;
    }

    private void presence(Session s, Node st) {
        String to = st.attr("to"), type = st.attr("type");
        Account a = s.account;
        if (to != null && domainOf(to).equals(MUC)) {
            roomPresence(s, st, to, type);
            return;
        }
        if (to == null) {
            if ("unavailable".equals(type)) offline(s, st);
            else if (type == null || "available".equals(type)) online(s, st);
            return;
        }
        String cj = bare(to);
        Account c = local(cj);
        if (c == null) return;
        Node fwd = st.copy().attr("from", "subscribe".equals(type) || "subscribed".equals(type)
                || "unsubscribe".equals(type) || "unsubscribed".equals(type) ? s.bare() : s.jid());
        Item mine = a.roster.get(cj), theirs = c.roster.get(s.bare());
        if ("subscribe".equals(type)) {
            if (!item(a, cj).to) item(a, cj).ask = "subscribe";
            pushRoster(a, cj);
        } else if ("subscribed".equals(type)) {
            item(a, cj).from = true;
            pushRoster(a, cj);
            if (theirs != null) {
                theirs.to = true;
                theirs.ask = null;
                pushRoster(c, s.bare());
            }
        } else if ("unsubscribed".equals(type) || "unsubscribe".equals(type)) {
            boolean un = "unsubscribed".equals(type);
            if (mine != null) {
                if (un) mine.from = false; else { mine.to = false; mine.ask = null; }
                pushRoster(a, cj);
            }
            if (theirs != null) {
                if (un) { theirs.to = false; theirs.ask = null; } else theirs.from = false;
                pushRoster(c, s.bare());
            }
        }
        deliver(c, fwd, "subscribe".equals(type));
        // after an approval the new subscriber gets the current presence
        if ("subscribed".equals(type))
            for (Session o : sessions) if (o.account == a && o.available) deliver(c, o.presence.copy().attr("from", o.jid()), false);
    }

    private void online(Session s, Node st) {
        boolean first = !s.available;
        s.available = true;
        s.presence = st.copy();
        s.presence.attrs.remove("to");
        broadcast(s, s.presence);
        if (!first) return;
        buzz.onlineChanged(s);
        for (Map.Entry<String, Item> e : s.account.roster.entrySet())
            for (Session o : sessions)
                if (e.getValue().to && o.available && o != s && e.getKey().equals(o.bare()))
                    s.send(o.presence.copy().attr("from", o.jid()).attr("to", s.jid()));
        List<Node> kept = new ArrayList<>(s.account.offline);
        s.account.offline.clear();
        for (Node n : kept) s.send(n.copy().attr("to", s.jid()));
    }

    private void offline(Session s, Node st) {
        if (!s.available) return;
        s.available = false;
        Node p = st.copy();
        p.attrs.remove("to");
        broadcast(s, p);
        for (Room r : new ArrayList<>(rooms.values())) if (r.occupants.containsValue(s)) leave(r, s);
    }

    /** Sends the user's presence to every contact subscribed to it. */
    private void broadcast(Session s, Node p) {
        for (Map.Entry<String, Item> e : s.account.roster.entrySet()) {
            Account c = local(e.getKey());
            if (e.getValue().from && c != null) deliver(c, p.copy().attr("from", s.jid()), false);
        }
    }

    // ---- messages

    private void message(Session s, Node st) {
        String to = st.attr("to");
        if (to == null) return;
        if (domainOf(to).equals(MUC)) {
            roomMessage(s, st, to);
            return;
        }
        Account c = local(to);
        Node m = st.copy().attr("from", s.jid());
        messages.add(s.bare() + ">" + bare(to) + ": " + st.childText("body"));
        String note = c == null ? bare(to) + " tidak dikenal, pesan tidak terkirim"
                : deliver(c, m, true) ? null : c.user + " sedang offline, pesan dikirim waktu dia online";
        if (note != null) {
            Node svc = new Node("svc").attr("burl", "p:contact").attr("tab", "chat-" + bare(to));
            svc.add("t").add("txt").text(note);
            push(s, svc);
        }
    }

    // ---- rooms

    private static Node occupant(Room r, String nick, Session who, String type) {
        Node p = new Node("presence").attr("from", r.jid + "/" + nick).attr("type", type);
        Node x = p.add("x").attr("xmlns", MUC_USER);
        x.add("item").attr("affiliation", who.user().equals(r.owner) ? "owner" : "none")
                .attr("role", type != null ? "none" : who.user().equals(r.owner) ? "moderator" : "participant");
        return p;
    }

    private static String nickOf(Room r, Session s) {
        for (Map.Entry<String, Session> e : r.occupants.entrySet()) if (e.getValue() == s) return e.getKey();
        return null;
    }

    private void roomPresence(Session s, Node st, String to, String type) {
        String rj = bare(to), nick = to.indexOf('/') > 0 ? to.substring(to.indexOf('/') + 1) : "";
        Room r = rooms.get(rj);
        if ("unavailable".equals(type)) {
            if (r != null && r.occupants.containsValue(s)) leave(r, s);
            return;
        }
        if (type != null || r != null && r.occupants.containsValue(s)) return;
        Node x = st.ns(MUC_NS);
        String pass = x == null ? null : x.childText("password");
        String err = nick.isEmpty() ? "400" : r == null ? null : r.banned.contains(s.user()) ? "403"
                : r.password != null && !r.password.equals(pass) ? "401"
                : r.max > 0 && r.occupants.size() >= r.max ? "503" : r.occupants.containsKey(nick) ? "409" : null;
        if (err != null) {
            String[] cond = {"400", "modify", "jid-malformed", "401", "auth", "not-authorized", "403", "auth", "forbidden",
                "503", "wait", "service-unavailable", "409", "cancel", "conflict"};
            int i = java.util.Arrays.asList(cond).indexOf(err);
            Node e = new Node("presence").attr("from", to).attr("to", s.jid()).attr("type", "error");
            e.add("x").attr("xmlns", MUC_NS);
            e.add("error").attr("code", err).attr("type", cond[i + 1]).add(cond[i + 2]).attr("xmlns", STANZAS);
            s.send(e);
            return;
        }
        boolean created = r == null;
        if (created) {
            r = new Room(rj);
            r.owner = s.user();
            rooms.put(rj, r);
        }
        for (Map.Entry<String, Session> e : r.occupants.entrySet())
            s.send(occupant(r, e.getKey(), e.getValue(), null).attr("to", s.jid()));
        r.occupants.put(nick, s);
        for (Session o : r.occupants.values()) {
            Node p = occupant(r, nick, s, null).attr("to", o.jid());
            if (o == s) {
                p.child("x").add("status").attr("code", "110");
                if (created) p.child("x").add("status").attr("code", "201");
            }
            o.send(p);
        }
    }

    private void leave(Room r, Session s) {
        String nick = nickOf(r, s);
        for (Session o : r.occupants.values()) o.send(occupant(r, nick, s, "unavailable").attr("to", o.jid()));
        r.occupants.remove(nick);
        // a room made by a user closes when its maker leaves
        if (r.owner != null && r.owner.equals(s.user())) closeRoom(r.jid, "Room " + r.jid + " ditutup, pembuatnya sudah keluar");
    }

    private void roomMessage(Session s, Node st, String to) {
        Room r = rooms.get(bare(to));
        String nick = r == null ? null : nickOf(r, s);
        if (nick == null) {
            s.send(error(s, st, "406", "modify", "not-acceptable"));
            return;
        }
        String target = to.indexOf('/') > 0 ? to.substring(to.indexOf('/') + 1) : null;
        messages.add(s.bare() + ">" + (target == null ? r.jid : r.jid + "/" + target) + ": " + st.childText("body"));
        for (Map.Entry<String, Session> e : r.occupants.entrySet())
            if (target == null || target.equals(e.getKey()))
                e.getValue().send(st.copy().attr("from", r.jid + "/" + nick).attr("to", e.getValue().jid())
                        .attr("type", target == null ? "groupchat" : "chat"));
    }

    /** The owner's room configuration: answered, and roomsecret / maxusers fields of a submit applied. */
    private void roomConfig(Session s, Node iq, Node q) {
        Room r = rooms.get(bare(String.valueOf(iq.attr("to"))));
        if (r == null || !s.user().equals(r.owner)) {
            s.send(error(s, iq, r == null ? "404" : "403", r == null ? "cancel" : "auth", r == null ? "item-not-found" : "forbidden"));
            return;
        }
        Node x = q.ns("jabber:x:data"), reply = result(s, iq);
        if ("get".equals(iq.attr("type"))) {
            Node form = reply.add("query").attr("xmlns", MUC_OWNER).add("x").attr("xmlns", "jabber:x:data").attr("type", "form");
            form.add("field").attr("var", "muc#roomconfig_roomsecret").add("value").text(r.password);
            form.add("field").attr("var", "muc#roomconfig_maxusers").add("value").text(String.valueOf(r.max));
        } else if (x != null) {
            for (Node f : x.kids) {
                String v = f.childText("value");
                if ("muc#roomconfig_roomsecret".equals(f.attr("var"))) r.password = v == null || v.isEmpty() ? null : v;
                if ("muc#roomconfig_maxusers".equals(f.attr("var"))) r.max = v == null ? 0 : Integer.parseInt(v.trim());
            }
        }
        s.send(reply);
    }
}
