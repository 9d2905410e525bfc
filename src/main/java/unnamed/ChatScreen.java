/*
 * Runs one chat conversation inside a MessageView. The constructor puts an InputField into the
 * owner's body and then replays stored history through receiveMessage. Incoming stanzas arrive
 * through onIncomingMessage, and send, the input's Listener callback, builds and sends a message
 * stanza. Each shown message is placed next to the input through body.insert. Both directions are
 * recorded in the controller's message cache under contact.user, with a boolean that marks
 * outgoing ones.
 */
package unnamed;

import id.wind.buzzme.ChatController;
import id.wind.buzzme.Jid;
import id.wind.buzzme.XmppClient;

/**
 * Fills a chat tab: the message input on top, the messages below it, newest first. History is kept
 * in the controller's MessageCache under the contact's user name.
 */
public final class ChatScreen extends PageLoader implements Listener {
    private Jid contact;
    private InputField entry;

    // Constructor.
    public ChatScreen(Jid contact, MessageView owner) {
        super(owner, "chat-" + contact.address);
        this.contact = contact;

        entry = new InputField(null, null, null, null, 127, "any");
        // Registering this screen as the field's Listener is what makes a changed value call send
        // below.
        entry.setListener(this);
        owner.body.add(entry);

        // Replay has to run after the input is in the body, because receiveMessage places every
        // message relative to entry.
        ChatController.instance.messageCache.replayMessages(contact.user, this);
    }

    /**
     * Shows one message below the input, with the header (the time, for replayed ones) and the
     * sender above its text.
     */
    public final void receiveMessage(String sender, String message, String header) {
        owner.body.insert(new IconText(header + sender + ":", message), entry);
        MainCanvas.getInstance().repaint();
    }

    public final void onIncomingMessage(MessageNode message) {
        String text = message.getBody();
        // In a room the sender is the nickname in the resource.
        receiveMessage("groupchat".equals(message.getAttribute("type"))
            ? message.getFrom().resource : contact.user, text, "");
        // false marks the message as incoming; send stores its own messages with true.
        ChatController.instance.messageCache.storeMessage(false, contact.user, text);
        SoundPlayer.getInstance().play();
        // A message that arrives while the view is collapsed flags the tab as new.
        if (!owner.expanded) {
            owner.state = MessageView.STATE_NEW;
        }
    }

    /**
     * Sends the typed text. A room sends it back to everyone in it, so there it shows and is stored
     * when it comes back.
     */
    public final void send() {
        String text = entry.getFieldValue();
        if (text.length() == 0) {
            return;
        }

        MessageNode message = new MessageNode();
        message.setTo(contact.address);
        // Whether the contact is a room is decided by its domain, through the client's room check.
        message.setType(isRoom() ? "groupchat" : "chat");
        message.createChild("body").appendText(text);
        XmppClient.send(message);

        if (!isRoom()) {
            receiveMessage(XmppClient.account.user, text, "");
            ChatController.instance.messageCache.storeMessage(true, contact.user, text);
        }
        // The input is cleared only after the stanza has gone to XmppClient.send. Empty text
        // returned earlier and leaves the field as it was.
        entry.setValue("");
    }

    private boolean isRoom() {
        return XmppClient.getInstance().isRoom(contact.domain);
    }
}
