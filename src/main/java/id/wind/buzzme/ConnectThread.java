/*
 * Opens the socket stream to XmppClient.host on the client's port on a separate thread, stores it
 * in the client and registers the singleton client as its listener; any exception is printed and
 * ends the thread.
 */
package id.wind.buzzme;

import unnamed.SocketConnection;
import unnamed.XmppStream;

final class ConnectThread extends Thread {
    private XmppClient client;

    public ConnectThread(XmppClient client) { this.client = client; }

    public void run() {
        try {
            client.connection =
                    new XmppStream(
                            new SocketConnection(XmppClient.host, client.port)
                            );
            client.connection.setListener(XmppClient.instance);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
}
