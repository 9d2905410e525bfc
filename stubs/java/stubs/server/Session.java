/*
 * Stand-in for the chat backend (not part of the product): one client connection to the stand-in
 * XMPP server. It answers the stream header with its own header and id, reads each stanza and
 * hands it to ChatServer.
 */
package stubs.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Session implements Runnable {
    private final ChatServer server;
    private final Socket socket;
    private final Writer out;
    public final String streamId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    public ChatServer.Account account;
    public String resource;
    public boolean available;
    /** The last available presence broadcast, as received. */
    public Node presence;

    Session(ChatServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public String user() {
        return account == null ? null : account.user;
    }

    public String bare() {
        return account.user + "@" + ChatServer.DOMAIN;
    }

    public String jid() {
        return bare() + "/" + resource;
    }

    public void run() {
        try {
            Node.Parser p = new Node.Parser(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8), false);
            for (int t; (t = p.next()) != Node.Parser.END; ) {
                if (t == Node.Parser.START && p.name.equals("stream:stream")) {
                    // Only the header is written in reply, with no stream:features element after
                    // it, which RFC 6120 requires a receiving server to send.
                    write("<stream:stream from='" + ChatServer.DOMAIN + "' id='" + streamId
                            + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
                } else if (t != Node.Parser.TEXT) {
                    server.handle(this, p.build(t));
                }
            }
            write("</stream:stream>");
        } catch (EOFException e) {
            // the client closed the socket
        } catch (IOException e) {
            server.log("connection " + streamId + ": " + e);
        } finally {
            close();
            server.disconnected(this);
        }
    }

    public void send(Node stanza) {
        server.logSent(this, stanza);
        try {
            write(stanza.toString());
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void write(String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) { }
    }
}
