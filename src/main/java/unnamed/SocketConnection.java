package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

// Socket connection.
public final class SocketConnection extends Transport {
    private StreamConnection connection;

    // Opens a socket to host:port.
    public SocketConnection(String host, int port) throws IOException {
        super(host);

        connection = null;
        StringBuffer stringBuffer = new StringBuffer("socket://");
        stringBuffer.append(host);
        stringBuffer.append(":");
        stringBuffer.append(port);
        // Connector.open throws IOException when the connection fails, so the constructor fails
        // and no object is returned.
        connection = (StreamConnection) Connector.open(stringBuffer.toString());
    }

    // Get input stream.
    public final InputStream getInputStream() throws IOException {
        // Each call asks the connection for a new stream.
        return connection.openInputStream();
    }

    // Get output stream.
    public final OutputStream getOutputStream() throws IOException {
        return connection.openOutputStream();
    }
}
