/*
 * Sends a text as one or more SMS on its own thread. run normalises the number, splits the text
 * into 160-character pieces, sends each piece through one MessageConnection and then reports
 * success to the SelectionListener with the stored Resource. Failures push an AlertScreen, with
 * one message for a SecurityException and a general one for any other exception. Callers must use
 * start rather than run so the sending stays off the calling thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MultipartSmsSender extends Thread {
    private String text;
    private String number;

    private SelectionListener listener;
    private Resource result;

    public MultipartSmsSender(String number, String text,
                      SelectionListener listener, Resource result) {
        this.number = number;
        this.text = text;
        this.listener = listener;
        this.result = result;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            DebugLog.log("Send ALL SMS");

            // A number starting with 62 gets a leading plus, e.g. 628 becomes +628.
            if (number.startsWith("62")) {
                number = new StringBuffer("+").append(number).toString();
            }

            String url = new StringBuffer("sms://").append(number).toString();
            ObjectList chunks = new ObjectList();

            // Splits the text into 160-character pieces. For example, 350 characters give 160, 160
            // and 30. Empty text gives no pieces, so nothing is sent.
            while (text.length() > 160) {
                chunks.add(text.substring(0, 160));
                // text is consumed in place, so afterwards the field holds only the last piece.
                text = text.substring(160);
            }

            if (text.length() > 0) {
                chunks.add(text);
            }

            connection =
                    (MessageConnection) Connector.open(url);
            TextMessage message = (TextMessage) connection.newMessage(
                MessageConnection.TEXT_MESSAGE);
            message.setAddress(url);

            // One message object is reused, and only its payload changes per piece.
            for (int i = 0; i < chunks.size(); i++) {
                message.setPayloadText((String) chunks.get(i));
                // A failure on any piece leaves the loop for the catch blocks, and pieces already
                // sent stay sent.
                connection.send(message);
            }

            // The listener is called only after every piece was sent. Any exception skips it and
            // shows an error alert instead.
            if (listener != null) {
                listener.onSelect(result);
            }
        }
        catch (SecurityException e) {
            MainCanvas.pushScreen(new AlertScreen(null, "SMS Error", "Kamu tidak memperbolehkan aplikasi ini untuk mengirim sms"));
        }
        catch (Exception e) {
            MainCanvas.pushScreen(new AlertScreen(null, "SMS Error", "Tidak bisa mengirim sms, cek pulsa kamu."));
        }
        finally {
            // Once the connection has been opened, it is closed on every path, and errors while
            // closing are ignored.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {}
            }
        }
    }
}
