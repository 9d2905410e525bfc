/*
 * Runs one XMPP session for the app through the static instance set by the constructor: connect
 * shows a loading screen and opens the stream on a ConnectThread, sendLogin sends a digest login,
 * and handlePacket routes each incoming packet to the presence, custom service, roster and login
 * handlers or to the ChatController. A successful login creates the controller on the first pass,
 * requests menu, room, roster and home data, announces presence and starts this object as a ping
 * thread. lastActivity is shared by inbound handling, the static send helper and that thread,
 * which pings after a minute of silence.
 */
package id.wind.buzzme;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import unnamed.AlertScreen;
import unnamed.DebugLog;
import unnamed.IqQuery;
import unnamed.StreamListener;
import unnamed.LoadingScreen;
import unnamed.MainCanvas;
import unnamed.MessageNode;
import unnamed.MessageView;
import unnamed.ObjectList;
import unnamed.PresenceNode;
import unnamed.PrefStore;
import unnamed.Resource;
import unnamed.Base64Codec;
import unnamed.Sha1;
import unnamed.XmppStream;
import unnamed.Strings;
import unnamed.XmlNode;
import unnamed.ShiftCipher;
import unnamed.LoginScreen;
import unnamed.PageQuery;

/**
 * Chat client
 */
public final class XmppClient implements StreamListener, Runnable {
    /**
     * Singleton set by the constructor; the static helpers send, goOffline, addContact and
     * denySubscription all go through it, so an XmppClient must be built before any of them is
     * called.
     */
    static XmppClient instance;
    public static String host = "a.chat.example";
    /**
     * Port for the ConnectThread socket; it is read from the instance, while host is static.
     */
    int port = 5222;
    /**
     * Suffix of the service address: custom service requests go to "buzz." plus this value, e.g.
     * buzz.a.chat.example.
     */
    public static String domain = "a.chat.example";

    /**
     * Created in handleIq on the first successful login; the page, service and message branches of
     * handlePacket all call into it.
     */
    private ChatController controller;
    /**
     * Assigned by ConnectThread on its own thread; send, sendLogin, handleIq and the ping thread
     * all write through it.
     */
    public XmppStream connection;

    /**
     * Stays false until reconnect is called; while it is false, each successful login runs the
     * first-stage setup in handleIq.
     */
    private boolean initialized = false;

    /**
     * Name of the last room marked public="true" in the latest room info reply.
     */
    public static String roomName;
    /**
     * Room names from the latest room info reply; presence whose sender domain is in this list is
     * handled as room presence.
     */
    private ObjectList rooms = new ObjectList();
    /**
     * Own Jid; sendLogin sends its user and resource, and addContact uses its address as the
     * presence sender.
     */
    public static Jid account;
    /**
     * Addresses with a two-way subscription, from roster items marked both or from a completed
     * subscribed exchange.
     */
    private ObjectList mutualContacts = new ObjectList();
    /**
     * Addresses that have sent one subscribed presence; a second one moves the address to
     * mutualContacts.
     */
    private ObjectList pendingSubscriptions = new ObjectList();

    /**
     * Only its SHA-1 digest together with the stream id is put into the login request.
     */
    public static String password;
    /**
     * Loop flag of the ping thread; it is set when the thread starts after login and cleared by
     * goOffline.
     */
    private boolean running;

    public XmppClient() {
        instance = this;
    }

    public static XmppClient getInstance() { return instance; }

    /**
     * try to connect with server
     */
    public void connect() {
        // The loading screen is pushed before the thread starts, so it shows while the stream
        // opens away from the calling thread.
        MainCanvas.pushScreen(new LoadingScreen());
        new ConnectThread(this).start();
    }

    /**
     * send authentication request
     * @param packet stream:stream packet
     */
    public void sendLogin(XmlNode packet) {
        System.out.println("StreamID "+ packet.getAttribute("id"));
        // A jabber:iq:auth set with id login; handleIq recognises the reply by that id or by the
        // namespace.
        IqQuery iq = new IqQuery("login", "set", "jabber:iq:auth");
        iq.query.createChild("username").appendText(account.user);
        // The digest is SHA-1 of the stream id followed by the password, e.g. id abc and password
        // pw hash the string abcpw.
        iq.query.createChild("digest").appendText(
                Sha1.sha1(packet.getAttribute("id") + password));
        iq.query.createChild("resource").appendText(account.resource);
        // A missing or empty stored msisdn is sent as a dash, so the device part of the id text is
        // never empty.
        String deviceId = PrefStore.getString("msisdn");
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "-";
        }

        XmlNode id = iq.query.createChild("id");
        id.setIntAttribute("appg", 1);
        // The id text combines a client label, the current time in milliseconds and the device id,
        // passed through ShiftCipher.
        id.appendText(
                new ShiftCipher().scramble("SampleClient 2.2 " + System.currentTimeMillis() + " " + deviceId)
                );

        connection.send(iq);
    }

    /**
     * packet dispatcher
     * @param packet packet to dispatch
     */
    public void handlePacket(XmlNode packet) {
        // Every inbound packet counts as activity, ping replies included, which pushes back the
        // next ping from the ping thread.
        lastActivity = System.currentTimeMillis();

        DebugLog.log("RCV: \n"+ packet);

        if (packet instanceof PresenceNode) {
            handlePresence((PresenceNode) packet);
        }
        else if (packet instanceof IqQuery) {
            try {
                IqQuery iq = (IqQuery)packet;
                String xmlns = iq.getXmlns();
                iq.getFrom();

                // ping masuk di drop, ping nya buat ngecek koneksi keteken atau blom
                if ("ping".equals(iq.getId())) {
                    // Replies to the keep-alive ping carry id ping and serve only to refresh
                    // lastActivity above.
                    System.out.println("Dropped");
                    return;
                }

                // Page replies are passed whole to the controller's handleQuery.
                if ("tykom:iq:buzzme:page".equals(xmlns)) {
                    controller.handleQuery(iq);
                    return;
                }
                if ("tykom:iq:buzzme:svc".equals(xmlns)) {
                    // Service replies carry a svc element; the first segment of its burl attribute
                    // selects the branch below, and for room the second segment selects the
                    // action.
                    XmlNode svc = iq.findChild("query").findChild("svc");
                    Resource r = new Resource(svc.getAttribute("burl"));

                    if ("room".equals(r.segment(0))) {
                        if ("info".equals(r.segment(1))) {
                            // The list is rebuilt from scratch on each info reply; when several
                            // rooms are public, the last one read becomes roomName.
                            rooms.clear();
                            Vector children = svc.getChildren();
                            if (children != null) {
                                XmlNode ch;
                                String ra;

                                for (int i = 0; i < children.size(); i++) {
                                    ch = (XmlNode) children.elementAt(i);
                                    ra = ch.getAttribute("name");
                                    if ("true".equals(ch.getAttribute("public"))) {
                                        roomName = ra;
                                    }
                                    rooms.add(ra);
                                }

                            }
                        }
                        else if ("close".equals(r.segment(1))) {
                            // The room element's text is the reason shown to the user, and its
                            // room attribute names the tab chat-<room> to close; nothing is shown
                            // if no such tab is open.
                            XmlNode room = svc.findChild("room");
                            String cause = room.getText();
                            MessageView window = controller.navigator.findTab(
                                    "chat-"+ room.getAttribute("room"));
                            if (window != null) {
                                controller.navigator.removeTab(window);
                                MainCanvas.pushScreen(
                                        new AlertScreen(null, "Room", cause));
                            }
                        }
                    }
                    else if ("contact".equals(r.segment(0))) {
                        controller.forwardToTab(svc);
                    }
                    else if ("homepg".equals(r.segment(0))) {
                        controller.homeScreen.showHome(svc);
                    }
                    else if ("server".equals(r.segment(0))) {
                        controller.updateTab(svc);
                    }
                    else if ("avt".equals(r.segment(0))) {
                        controller.homeScreen.setAvatar(svc.getText(), svc.getAttribute("avtid"));
                    }
                    else if ("name".equals(r.segment(0))) {
                        controller.homeScreen.setName(svc.getText());
                    }
                    else if ("smiley".equals(r.segment(0))) {
                        // Missing text or bad Base64 leaves bytes null, which drops the stored
                        // copy and reloads the bundled /smileys resource; otherwise the decoded
                        // set is loaded and stored.
                        byte[] bytes = null;
                        try {bytes = Base64Codec.decode(svc.getText().getBytes());}
                        catch (Exception ex) { }

                        if (bytes == null) {
                            PrefStore.remove("smiley");
                            InputStream is = getClass().getResourceAsStream("/smileys");
                            ResourceLoader.instance.getSmileys().load(is);
                        }
                        else {
                            InputStream is = new ByteArrayInputStream(bytes);
                            ResourceLoader.instance.getSmileys().load(is);
                            PrefStore.putBytes("smiley", bytes);
                        }
                    }
                    else if ("icon".equals(r.segment(0))) {
                        // Icons are stored, or removed when decoding fails, before loadIcons runs,
                        // so it always reads the new state.
                        byte[] bytes = null;
                        try {bytes = Base64Codec.decode(svc.getText().getBytes());}
                        catch (Exception ex) { }

                        if (bytes == null) {
                            PrefStore.remove("icons");
                        }
                        else{
                            PrefStore.putBytes("icons", bytes);
                        }
                        ResourceLoader.instance.loadIcons();
                    }
                    else if ("data".equals(r.segment(0))) {
                        // Same store-or-remove pattern as icons, followed by loadData.
                        byte[] bytes = null;
                        try { bytes = Base64Codec.decode(svc.getText().getBytes()); }
                        catch (Exception ex) { }

                        if (bytes != null) {
                            PrefStore.putBytes("data", bytes);
                        } else {
                            PrefStore.remove("data");
                        }
                        ResourceLoader.instance.loadData();
                    }
                    else if ("adv".equals(r.segment(0))) {
                        // Unlike the branches above, a failed decode leaves the stored adv bytes
                        // untouched, because putBytes is never reached.
                        try {
                            PrefStore.putBytes("adv", Base64Codec.decode(svc.getText().getBytes()));
                        } catch (Exception ex) { }
                    }
                    else if ("apptheme".equals(r.segment(0))) {
                        try {
                            // The first child element is saved as XML text under theme, then the
                            // theme is reloaded and the canvas repainted; any exception along the
                            // way is ignored.
                            XmlNode th = svc.getChildAt(0);
                            PrefStore.putBytes("theme", th.toString().getBytes());
                            ResourceLoader.loadTheme();
                            MainCanvas.getInstance().repaint();
                        }
                        catch (Exception ex) { }
                    }
                    // Every service reply ends here, so none reaches handleIq.
                    return;
                }
                // Other IQs, such as roster results and the login reply, go to handleIq.
                handleIq(xmlns, iq);
            }
            catch (Exception ex) {
                // An exception in any IQ branch is printed and ends the handling of that packet
                // only.
                ex.printStackTrace();
            }
        }
        else if (packet instanceof MessageNode) {
            controller.handleMessage((MessageNode)packet);
            return;
        }
    }

    /**
     * handle presence packet
     * @param p presence packet
     */
    private void handlePresence(PresenceNode p) {
        // Jid lowercases the sender; the room checks below use its domain, and the roster checks
        // use its address.
        Jid from = new Jid(p.getAttribute("from"));
        String type = p.getAttribute("type");

        // Presence from a room is recognised by the sender's domain being a known room name.
        if (rooms.contains(from.domain)) {
            if ("error".equals(type)) {
                XmlNode err = p.findChild("error");
                String errCode;

                // An error presence with no error child shows nothing.
                if (err != null) {
                    errCode = err.getAttribute("code");

                    // Each of the three listed codes gets its own alert; any other code shows the
                    // same text as 503.
                    if ("401".equals(errCode)) {
                        MainCanvas.pushScreen(
                                new AlertScreen(null, "Room",
                                        "Konci salah, ganti kunci inggris"));
                    }
                    else if ("403".equals(errCode)) {
                        MainCanvas.pushScreen(
                                new AlertScreen(null, "Room",
                                        "Kamu sudah di laporin ke polsek, makane jgn rusuh di room "+ from.user));
                    }
                    else if ("503".equals(errCode)) {
                        MainCanvas.pushScreen(
                                new AlertScreen(null, "Room",
                                        "Tidak bisa tergabung di kandang macan "+ from.user));
                    }
                    else {
                        MainCanvas.pushScreen(
                                new AlertScreen(null, "Room",
                                        "Tidak bisa tergabung di kandang macan "+ from.user));
                    }
                    return;
                }
            }
            else if ("unavailable".equals(type)) {
                if (p.getChildCount() != 0) {
                    XmlNode x = null;

                    Vector ch = p.getChildren();
                    XmlNode child;
                    // Looks for the first child in the MUC user namespace; without one, the
                    // presence is ignored.
                    for (int i = 0; i < ch.size(); i++) {
                        child = (XmlNode)ch.elementAt(i);
                        if ("http://jabber.org/protocol/muc#user".equals(
                                child.getAttribute("xmlns")))
                        {
                            x = child;
                            break;
                        }
                    }
                    if (x == null)
                        return;

                    XmlNode status;
                    String msg = "";

                    status = x.findChild("status");
                    if (status == null) {
                        StringBuffer buf = new StringBuffer(from.resource);
                        buf.append(" ");
                        buf.append(Strings.get("room.leave"));
                        return;
                    }

                    String cmd = status.getAttribute("code");
                    if ("301".equals(cmd)) {
                        msg = Strings.get("room.ban");
                    }
                    else if ("307".equals(cmd)) {
                        msg = Strings.get("room.kick");
                    }
                    return;
                }
            }
            else {
                // Any other room presence opens a chat tab for the room address if none is open
                // yet; tab ids are chat- followed by the address.
                MessageView window =
                        controller.navigator.findTab("chat-"+ from.address);
                if (window == null) {
                    controller.navigator.addChatTab(from);
                    return;
                }
            }
        }
        else {
            // contact status
            if ("subscribe".equals(type)) {
                // A subscription request from an unknown address is shown to the user; one from a
                // contact already in the roster is approved at once with subscribed.
                RosterEntry r = controller.contacts.findByJid(from.address);

                if (r == null) {
                    controller.showAddRequest(from.user, from.address, p.getStatus());
                }
                else {
                    PresenceNode psc = new PresenceNode();
                    psc.setTo(from.address);
                    psc.setAttribute("type", "subscribed");
                    XmppClient.send(psc);
                }
                return;
            }
            if ("subscribed".equals(type)) {
                // Two subscribed presences from one address complete the exchange: the first only
                // records it as pending, and the second answers with subscribe and moves it to
                // mutualContacts, e.g. pending [x] becomes mutual [x].
                String jid = from.address;
                if (pendingSubscriptions.contains(jid)) {
                    PresenceNode pc = new PresenceNode();
                    pc.setTo(from.address);
                    pc.setAttribute("type", "subscribe");
                    XmppClient.send(pc);
                    mutualContacts.add(jid);
                    pendingSubscriptions.remove(jid);
                }
                else {
                    pendingSubscriptions.add(jid);
                    PresenceNode pc = new PresenceNode();
                    pc.setStatus(PrefStore.getString("status"));
                }
                return;
            }
            // Unsubscribe notices change nothing here; removals are handled in handleIq from
            // roster items whose subscription is remove.
            if ("unsubscribe".equals(type) || "unsubscribed".equals(type)) {
                return;
            }
            if ("unavailable".equals(type)) {
                // Status codes match Roster.updateStatus: 0 for offline here, and below 2 for dnd,
                // 1 for away and 3 for any other show value or none.
                controller.contacts.updateStatus(from, 0);
                return;
            }
            else {
                String show = p.getShow();

                if ("dnd".equals(show))
                    controller.contacts.updateStatus(from, 2);
                else if ("away".equals(show))
                    controller.contacts.updateStatus(from, 1);
                else
                    controller.contacts.updateStatus(from, 3);

                // Only status changes from available presence trigger a repaint here.
                MainCanvas.getInstance().repaint();
            }
        }
    }

    /**
     * handle low level iq for internal use
     * @param xmlns xlmns from iq:query
     * @param query iq query
     */
    private void handleIq(final String xmlns, IqQuery query) {
        String type = query.getAttribute("type");
        String id = query.getAttribute("id");

        System.out.println("Native "+ query.toString());

        if ("jabber:iq:roster".equals(xmlns)) {
            // Roster replies are processed item by item; addToRoster ignores addresses that are
            // already listed, so a repeated roster reply adds no duplicates.
            Vector ch = query.query.getChildren();
            if (ch != null) {
                Jid cc;
                String name;
                String subscription;
                XmlNode n;

                for (int i = 0; i < ch.size(); i++) {
                    n = (XmlNode)ch.elementAt(i);
                    name = n.getAttribute("name");
                    cc = new Jid(n.getAttribute("jid"));
                    subscription = n.getAttribute("subscription");

                    // A subscription of remove drops the address from both lists and from the
                    // roster, and tells the user.
                    if ("remove".equals(subscription)) {
                        if (mutualContacts != null) {
                            mutualContacts.remove(cc.address);
                        }
                        pendingSubscriptions.remove(cc.address);

                        MainCanvas.pushScreen(
                                new AlertScreen(null, "Contact", cc.user +" membuang kamu dari tong sampahnya"));
                        controller.contacts.removeContact(cc);
                    }
                    else {
                        controller.contacts.addToRoster(cc, name);

                        // Only both marks a contact as mutual, and the contains check keeps the
                        // address from being added twice.
                        if ("both".equals(subscription)) {
                            if (mutualContacts == null) {
                                mutualContacts = new ObjectList();
                            }
                            if (!mutualContacts.contains(cc.address))
                                mutualContacts.add(cc.address);
                        }
                    }
                }
            }
        }
        else if ("jabber:iq:auth".equals(xmlns) || "login".equals(id)) {
            // A failed login returns to the login screen with the server's message on top of it,
            // or a default text when the reply carries none.
            if ("error".equals(type)) {
                MainCanvas.pushScreen(new LoginScreen());
                String error = query.getChildText("message");

                if (error == null || error.length() <= 0)
                    error = Strings.get("login.error");

                MainCanvas.pushScreen(
                        new AlertScreen(ResourceLoader.getIcon("attention"), "Logout", error));
                return;
            }

            // first login stage
            if (!initialized) {
                // The controller is created before any request is sent, because the replies to
                // these requests are dispatched to it.
                controller = new ChatController();
                PageQuery appMgr = new PageQuery("menu", "p:menu");
                connection.send(appMgr);

                // Both service requests go to buzz.<domain>; the one with burl p:room:info asks
                // for the room list that fills rooms.
                IqQuery iq = new IqQuery();
                iq.setId("room.name");
                iq.setTo(new StringBuffer("buzz.").append(domain).toString());
                XmlNode svc = iq.setXmlns("tykom:iq:buzzme:svc").createChild("svc");
                svc.setAttribute("burl", "p:room:info");
                connection.send(iq);

                iq = new IqQuery();
                iq.setTo(new StringBuffer("buzz.").append(domain).toString());
                iq.setId("info");
                svc = iq.setXmlns("tykom:iq:buzzme:svc").createChild("svc");
                svc.setAttribute("burl", "p:login:info");
                connection.send(iq);

                // Roster get; its reply is handled by the roster branch above.
                IqQuery roster = new IqQuery();
                roster.setXmlns("jabber:iq:roster");
                roster.setType("get");
                connection.send(roster);

                appMgr = new PageQuery("online", "p:online");
                connection.send(appMgr);
                
                PageQuery home = new PageQuery("home", "p:home");
                connection.send(home);
            }

            // common login stage
            PresenceNode p = new PresenceNode();
            // Presence with the stored status is sent on every successful login, including after a
            // reconnect.
            String status = PrefStore.getString("status");
            p.setStatus(status);
            connection.send(p);

            // start ping timer
            // The ping thread is started on the first successful auth; a reconnect keeps it.
            if (!running) {
                // running is set before the thread starts, so the loop condition holds on its
                // first check.
                running = true;
                new Thread(this).start();
            }
        }
        return;
    }

    private long lastActivity;

    /**
     * Static send used by other classes; it stamps lastActivity, so outgoing traffic also pushes
     * back the ping.
     */
    public static void send(XmlNode packet) {
        instance.lastActivity = System.currentTimeMillis();
        instance.connection.send(packet);
    }
    public void reconnect() {
        // Marks setup as done, so the next successful login only resends presence and keeps the
        // existing controller and lists.
        initialized = true;
        new ConnectThread(this).start();
    }

    /**
     * jid is matched against the room names exactly as stored from the room info reply.
     */
    public boolean isRoom(String jid) {
        return rooms.contains(jid);
    }
    
    /**
     * Announces unavailability through the static send helper, which also refreshes lastActivity.
     */
    public static void goOffline() {
        PresenceNode pc;

        pc = new PresenceNode();
        pc.setAttribute("type", "unavailable");
        XmppClient.send(pc);
        // Offline: the ping thread ends at its next wake; the next login's client starts its own.
        instance.running = false;
    }
    
    /**
     * Adds a contact in four steps: pre-approve their subscription, add a roster item, ask for
     * their subscription, then send a directed presence with the stored status.
     */
    public static void addContact(String jid) {
        PresenceNode pc = new PresenceNode();
        pc.setTo(jid);
        pc.setAttribute("type", "subscribed");
        XmppClient.send(pc);

        IqQuery roster = new IqQuery("3a", "set", "jabber:iq:roster");
        XmlNode item = roster.query.createChild("item");
        item.setAttribute("jid", jid);
        XmppClient.send(roster);

        pc = new PresenceNode();
        pc.setTo(jid);
        pc.setAttribute("type", "subscribe");
        XmppClient.send(pc);

        pc = new PresenceNode();
        pc.setTo(jid);
        pc.setFrom(XmppClient.account.address);
        pc.setStatus(PrefStore.getString("status"));
        XmppClient.send(pc);
    }

    /**
     * Refuses or cancels the other side's subscription with an unsubscribed presence.
     */
    public static void denySubscription(String jid) {
        PresenceNode pc;
        pc = new PresenceNode();
        pc.setTo(jid);
        pc.setAttribute("type", "unsubscribed");
        XmppClient.send(pc);
    }
    
    /**
     * waktunya dicek idle atau modar
     */
    public void run() {
        // Wakes every 30 seconds and pings once at least 60 seconds have passed since the last
        // activity, e.g. activity at 0 s gives no ping at 30 s and a ping at 60 s.
        while (running) {
            long current;
            try
            {
                current = System.currentTimeMillis();
                if (current - lastActivity >= 60 * 1 * 1000)
                {
                    IqQuery pp = new IqQuery();
                    pp.setType("get");
                    pp.setId("ping");

                    XmlNode ping = pp.createChild("ping");
                    ping.setAttribute("xmlns", "urn:xmpp:ping");
                    // The ping goes through connection directly, so it does not refresh
                    // lastActivity; until other traffic arrives or is sent, each 30-second wake
                    // sends another ping.
                    connection.send(pp);
                }
                // An interrupt only cuts the sleep short; the loop keeps going while running is
                // true.
                Thread.sleep(30000);
            }
            catch (InterruptedException ex) { }
        }
    }
}
