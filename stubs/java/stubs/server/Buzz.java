/*
 * Stand-in for the chat backend (not part of the product): the buzz page service at
 * buzz.a.chat.example (page and svc queries) and the HTTP plugin on port 9090 (register, help page).
 * Pages are the files <pages>/<burl parts joined by '-'>.xml (e.g. p:sms:sent -> sms-sent.xml);
 * {name} in a file is replaced by the burl parameter or account value of that name, {name|x} falls
 * back to x. "online", "rooms" and "roster" pages are built from the server's state, and a page
 * query carrying fields (a form submit) is answered with a page listing what was received.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the chat server's buzz page and svc queries and runs the loopback HTTP plugin. A burl is
 * split into path parts after its first ':' and into '#' parameters, whose %d, %k, %t and %p are
 * unescaped; for example, "p:roster#jid:a%dx" gives parts ["roster"] and jid "a:x". Page queries
 * go to a form echo, the online list (8 to a page), rooms, a contact page or a template file, and
 * a "not found" page is used when none fits. An svc query for login:info is followed by the
 * LOGIN_PUSHES in that order. register locks the server while it checks for and adds the account.
 */
final class Buzz {
    static final String PAGE = "tykom:iq:buzzme:page", SVC = "tykom:iq:buzzme:svc";
    /** svc pushes sent after login:info, in this order (homepg must come before name and avt). */
    static final String[] LOGIN_PUSHES = {"homepg", "name", "avt", "smiley", "icon", "data", "adv", "apptheme"};
    private static final Pattern VAR = Pattern.compile("\\{(\\w+)(?:\\|([^}]*))?\\}");
    private final ChatServer server;
    private HttpServer http;

    Buzz(ChatServer server) {
        this.server = server;
    }

    // ---- burls: "p:a:b#k:v#k2:v2"

    static String[] parts(String burl) {
        String path = burl.indexOf('#') < 0 ? burl : burl.substring(0, burl.indexOf('#'));
        return path.substring(path.indexOf(':') + 1).split(":");
    }

    static Map<String, String> params(String burl) {
        Map<String, String> m = new LinkedHashMap<>();
        String[] p = burl.split("#");
        for (int i = 1; i < p.length; i++)
            if (p[i].indexOf(':') > 0)
                m.put(p[i].substring(0, p[i].indexOf(':')), p[i].substring(p[i].indexOf(':') + 1)
                        .replace("%d", ":").replace("%k", "#").replace("%t", "?").replace("%p", "%"));
        return m;
    }

    /** A page file with its comments dropped and {vars} filled, or null when there is none. */
    Node file(String name, Map<String, String> vars) {
        File f = new File(server.pages, name);
        if (!name.matches("[\\w.-]+(/[\\w.-]+)?") || !f.isFile()) return null;
        try {
            Matcher m = VAR.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                String v = vars.get(m.group(1));
                m.appendReplacement(b, Matcher.quoteReplacement(Node.esc(v != null ? v : m.group(2) != null ? m.group(2) : "")));
            }
            return Node.parse(m.appendTail(b).toString());
        } catch (IOException e) {
            throw new IllegalStateException("bad page file " + f + ": " + e);
        }
    }

    // ---- page queries

    Node page(Session s, Node iq, Node q) {
        Node req = q.child("pg") != null ? q.child("pg") : iq.child("pg");
        String burl = req == null || req.attr("burl") == null ? "p:" : req.attr("burl");
        Map<String, String> vars = params(burl);
        String key = String.join("-", parts(burl));
        Node pg;
        if (req != null && !req.kids.isEmpty()) pg = submitted(s, req);
        else if (key.startsWith("online")) pg = online(s, vars);
        else if (key.equals("rooms")) pg = rooms();
        else if (key.equals("roster") && vars.containsKey("jid")) pg = contact(s, ChatServer.bare(vars.get("jid")));
        else {
            vars.put("user", s.user());
            vars.put("name", s.account.name.isEmpty() ? s.user() : s.account.name);
            vars.put("domain", ChatServer.DOMAIN);
            vars.put("online", String.valueOf(server.online().size()));
            pg = file(key + ".xml", vars);
        }
        if (pg == null) {
            pg = new Node("pg");
            pg.add("hd").attr("lb", "Tidak ada").attr("ic", "attention");
            pg.add("t").add("txt").text("Halaman " + burl + " tidak ada di server.");
        }
        Node r = ChatServer.result(s, iq).attr("from", ChatServer.BUZZ);
        r.add("query").attr("xmlns", PAGE).add(pg.attr("tab", req == null ? "" : req.attr("tab")).attr("burl", burl));
        return r;
    }

    private static Node listItem(Node pg, String burl, String icon, String label, String sub) {
        Node l = pg.add("l").attr("burl", burl);
        l.add("lb").text(label);
        l.add("l").attr("id", icon);
        if (sub != null) l.add("txt").text(sub);
        return l;
    }

    private static String status(Session o) {
        String show = o.presence.childText("show"), st = o.presence.childText("status");
        return (show == null ? "Online" : show) + (st == null || st.isEmpty() ? "" : " - " + st);
    }

    /** Users online now, 8 to a page, with a page navigator when there are more. */
    private Node online(Session s, Map<String, String> vars) {
        List<String> users = server.online();
        users.remove(s.user());
        int pages = Math.max(1, (users.size() + 7) / 8), at = 1;
        try {
            at = Math.min(pages, Math.max(1, Integer.parseInt(vars.get("pg"))));
        } catch (NumberFormatException e) { }
        Node pg = new Node("pg");
        pg.add("hd").attr("lb", "Online: " + users.size()).attr("ic", "bulb.on");
        for (String u : users.subList((at - 1) * 8, Math.min(users.size(), at * 8))) {
            listItem(pg, "p:roster#jid:" + u + "@" + ChatServer.DOMAIN, "bulb.on", u, status(session(u)))
                    .attr("id", "online-" + u).add("r").attr("id", "talk");
        }
        if (users.isEmpty()) pg.add("t").add("txt").text("Belum ada teman lain yang online.");
        if (pages > 1) pg.add("g").attr("burl", "p:online").attr("t", "" + pages).attr("p", "" + at).add("lb").text("Halaman");
        return pg;
    }

    private Session session(String user) {
        for (Session o : server.sessions()) if (o.available && user.equals(o.user())) return o;
        return null;
    }

    private Node rooms() {
        Node pg = new Node("pg");
        pg.add("hd").attr("lb", "Room").attr("ic", "peoples");
        for (ChatServer.Room r : server.rooms().values())
            listItem(pg, "n:room:join#room:" + r.jid + "#pass:" + (r.password != null), "peoples",
                    r.jid.substring(0, r.jid.indexOf('@')), r.occupants.size() + " orang" + (r.password != null ? ", pakai kunci" : ""));
        listItem(pg, "n:room:create", "write", "Buat room baru", null);
        return pg;
    }

    /** A contact's page: state, and chat / add / remove links. */
    private Node contact(Session s, String jid) {
        String user = jid.substring(0, Math.max(0, jid.indexOf('@')));
        ChatServer.Account c = server.local(jid);
        ChatServer.Item item = s.account.roster.get(jid);
        Session o = session(user);
        Node pg = new Node("pg");
        pg.add("hd").attr("lb", user).attr("ic", "idcard");
        Node t = pg.add("t");
        t.add("lb").text("Status");
        t.add("txt").text(c == null ? "Tidak terdaftar" : o == null ? "Offline" : status(o));
        if (c != null && !c.name.isEmpty()) {
            t = pg.add("t");
            t.add("lb").text("Nama");
            t.add("txt").text(c.name);
        }
        t = pg.add("t");
        t.add("lb").text("Teman");
        t.add("txt").text(item == null ? "bukan teman" : item.subscription() + (item.ask != null ? " (menunggu)" : ""));
        listItem(pg, "n:chat#jid:" + jid, "talk", "Chat", null);
        if (item == null) listItem(pg, "n:roster:add#jid:" + jid, "love", "Tambah teman", null);
        else listItem(pg, "n:roster:delete#name:" + user, "stop", "Hapus teman", null);
        return pg;
    }

    /** A form submit: the fields are shown back; name and avatar fields also change the account. */
    private Node submitted(Session s, Node req) {
        Node pg = new Node("pg");
        pg.add("hd").attr("lb", "Diterima " + req.kids.size() + " isian").attr("ic", "good");
        for (Node f : req.kids) {
            String v = f.text == null ? "" : f.text;
            boolean image = v.startsWith("_9j_") || v.startsWith("iVBOR");
            if (f.name.equals("name")) {
                s.account.name = v;
                server.push(s.user(), svc(s, "name"));
            } else if (f.name.equals("avatar") && image) {
                s.account.avatar = v;
                server.push(s.user(), svc(s, "avt"));
            }
            if (image) {
                pg.add("p").attr("n", f.name).attr("w", "48").attr("h", "48").text(v);
            } else {
                Node t = pg.add("t");
                t.add("lb").text(f.name);
                t.add("txt").text(v.isEmpty() ? "-" : v); // the client needs text in every txt
            }
        }
        pg.add("c").attr("c", "Menu").attr("burl", "p:menu");
        return pg;
    }

    // ---- svc queries and pushes

    void svc(Session s, Node iq, Node q) {
        Node req = q.child("svc");
        String burl = req == null || req.attr("burl") == null ? "p:" : req.attr("burl");
        String[] p = parts(burl);
        Node svc = svc(s, p[0].equals("room") || p[0].equals("login") ? p[0] + ":" + (p.length > 1 ? p[1] : "") : p[0]);
        if (svc == null) {
            s.send(ChatServer.error(s, iq, "404", "cancel", "item-not-found"));
            return;
        }
        Node r = ChatServer.result(s, iq).attr("from", ChatServer.BUZZ);
        r.add("query").attr("xmlns", SVC).add(svc);
        s.send(r);
        if (burl.equals("p:login:info"))
            for (String k : LOGIN_PUSHES) if ((svc = svc(s, k)) != null) server.push(s, svc);
    }

    /** The svc element for a key from the account's state or the files, or null when there is nothing to send. */
    Node svc(Session s, String key) {
        Node svc = new Node("svc").attr("burl", "p:" + key);
        if (key.equals("room:info")) {
            svc.add("room").attr("name", ChatServer.MUC).attr("public", "true");
        } else if (key.equals("login:info")) {
            svc.add("user").attr("jid", s.bare()).attr("name", s.account.name).attr("online", "" + server.online().size());
        } else if (key.equals("homepg")) {
            Node f = file("homepg.xml", new HashMap<String, String>());
            if (f == null) return null;
            svc.kids.addAll(f.kids);
        } else if (key.equals("name")) {
            svc.text(s.account.name.isEmpty() ? null : s.account.name);
        } else if (key.equals("avt")) {
            svc.attr("avtid", s.user()).text(s.account.avatar);
        } else if (key.equals("apptheme")) {
            Node f = file("push/apptheme.xml", new HashMap<String, String>());
            if (f == null) return null;
            svc.add(f);
        } else {
            // smiley, icon, data, adv: the bytes of <pages>/push/<key>, in the client's Base64
            File f = new File(server.pages, "push/" + key);
            try {
                svc.text(key.matches("\\w+") && f.isFile() ? base64(Files.readAllBytes(f.toPath())) : null);
            } catch (IOException e) {
                return null;
            }
        }
        return svc.text == null && svc.kids.isEmpty() ? null : svc;
    }

    /** Base64 as the client's Base64Codec reads it: '+' and '_' as the last two digits, no padding. */
    static String base64(byte[] data) {
        return Base64.getEncoder().withoutPadding().encodeToString(data).replace('/', '_');
    }

    /**
     * Adds a user who comes online to every other online user's "online" tab. The client matches
     * server updates by id only for photo items, so a list row can be added but not replaced.
     */
    void onlineChanged(Session s) {
        Node svc = new Node("svc").attr("burl", "p:server").attr("tab", "online").attr("tp", "add");
        listItem(svc, "p:roster#jid:" + s.bare(), "bulb.on", s.user(), status(s)).attr("id", "online-" + s.user());
        for (Session o : server.sessions()) if (o.available && o != s) server.push(o, svc);
    }

    // ---- HTTP plugin

    void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/plugins/buzz/register", ex -> reply(ex, 200, register(query(ex))));
        http.createContext("/plugins/buzz/page", ex -> {
            String name = String.valueOf(query(ex).get("page"));
            Node page = name.matches("\\w+") ? file(name + ".xml", query(ex)) : null;
            reply(ex, page == null ? 404 : 200, page == null ? new Node("page").attr("type", "error").text("Tidak ada") : page);
        });
        http.start();
    }

    int httpPort() {
        return http.getAddress().getPort();
    }

    void stopHttp() {
        http.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String kv : q.split("&"))
                if (kv.indexOf('=') > 0)
                    m.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    private void reply(HttpExchange ex, int code, Node body) throws IOException {
        server.log("HTTP " + ex.getRequestURI() + " -> " + body);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** Creates the account, or answers type="error" with the reason. */
    private Node register(Map<String, String> q) {
        String u = q.get("username"), password = q.get("pasw"), repeat = q.get("paswrepeat");
        Node r = new Node("reg");
        synchronized (server) {
            String err = u == null || !u.matches("\\w+") ? "Username hanya boleh huruf, angka dan _"
                    : password == null || password.isEmpty() ? "Password kosong"
                    : !password.equals(repeat) ? "Password dan ulangannya tidak sama"
                    : server.account(u) != null ? "Username " + u + " sudah dipakai" : null;
            if (err != null) return r.attr("type", "error").text(err);
            server.addAccount(u, password).name = q.get("name") == null ? "" : q.get("name");
        }
        return r.attr("type", "result").attr("sms", "REG " + u.toLowerCase()).attr("sc", "838")
                .text("Registrasi " + u + " berhasil. Kirim SMS aktivasi ke 838, lalu login.");
    }
}
