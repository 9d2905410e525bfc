/*
 * Builds the user's home page from a loaded XML description and keeps it up to date. showHome must
 * run first: it builds the profile row (name, avatar, status), the status input and one Slot per
 * "sec" child, and stores the stylesheet that later items use. handleStanza then sends each
 * incoming child to the slot whose name matches its sec attribute and keeps every slot within its
 * size. setAvatar and setName update the profile row. send, called by the status field, stores the
 * status and publishes it as a presence stanza.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import id.wind.buzzme.ResourceLoader;
import id.wind.buzzme.XmppClient;

public final class HomeScreen extends PageLoader implements Listener {
    private ObjectList pendingList;
    private ItemContainer view;
    private InputField entry;

    private StyleSheet css;

    // Constructor.
    public HomeScreen(MessageView owner, String url) {
        super(owner, url);

        pendingList = new ObjectList();
        // css stays null until a page with a css child arrives, and until then buildItem is given
        // null.
        css = null;
    }

    /**
     * On success the avatar is shown and cached with its user id. If decoding or image creation
     * fails, the header is cleared and nothing is stored.
     */
    public final void setAvatar(String data, String userId) {
        try {
            // The text is base64 decoded. Both a DecodeException and an image that cannot be
            // created end in the catch below.
            byte[] bytes = Base64Codec.decode(
                data.getBytes());
            Badge badge = new Badge(Image.createImage(bytes, 0, bytes.length));

            // view is created by showHome, so this must run after it.
            view.setHeader(badge);
            // The decoded bytes are stored rather than the text, so showHome can rebuild the badge
            // without decoding again.
            PrefStore.putBytes("avt", bytes);
            PrefStore.putString("avtid", userId);
        } catch (Exception exception) {
            view.setHeader(null);
        }
    }

    public final void setName(String text) {
        // This uses the row's single leading entry, so it replaces any status shown there, and a
        // later status replaces it in turn.
        view.insertEntry(text, null);
    }

    public final void showHome(XmlNode node) {
        // Read the CSS, if any.
        final XmlNode cssNode = node.findChild("css");
        // css is replaced only when a css child exists. Otherwise style lookups below yield null.
        if (cssNode != null) {
            css = new StyleSheet();
            css.parseStyles(cssNode);
        }

        // A new row titled with the account's user name is built on every call.
        view = new ItemContainer(XmppClient.account.user);
        String name = PrefStore.getString("name");

        // Add name caption item, if any.
        if (name != null) {
            // The stored name becomes an ordinary entry under the title, separate from the leading
            // status entry.
            view.addEntry(name, null);
        }

        // Set avatar and status text.
        byte[] avatarBytes = PrefStore.getBytes("avt");
        Badge avatarBadge = null;

        // A cached avatar that no longer decodes is removed from the store. The bundled
        // /unknown.jpg is used instead, and if that also fails the header is null.
        if (avatarBytes != null) {
            try {
                avatarBadge = new Badge(
                    Image.createImage(
                    avatarBytes, 0, avatarBytes.length));
            } catch (Exception ex) {
                PrefStore.remove("avt");
                avatarBadge = null;
            }
        }

        if (avatarBadge == null) {
            try {
                avatarBadge = new Badge(Image.createImage("/unknown.jpg"));
            } catch (IOException ex2) {
                avatarBadge = null;
            }
        }

        view.setHeader(avatarBadge);
        view.prependSideItem(ResourceLoader.getIcon("bulb.on"));
        // The stored status becomes the leading entry. It may be null when no status has been
        // saved.
        view.insertEntry(PrefStore.getString("status"), null);

        owner.body.add(view);

        // Status entry field.
        entry = new InputField("By:demo_user :", PrefStore.getString("status"), "demo-site.example", null, 127, "any");
        owner.body.add(entry);
        entry.setListener(this);
        // The page counts as complete once the profile row and the status input are placed, before
        // any slot exists.
        owner.state = MessageView.STATE_COMPLETE;

        owner.body.setScrollable(false);

        for (int i = 0; i < node.getChildCount(); ++i) {
            final XmlNode child = node.getChildAt(i);

            if ("sec".equals(child.getName())) {
                // The slot size stays 1 when max is missing or not a number, since parseInt then
                // throws.
                int secSize = 1;

                // Try to parse size.
                try {
                    // For example, max="3" makes a slot that shows at most three messages at a
                    // time.
                    secSize = Integer.parseInt(child.getAttribute("max"));
                } catch (NumberFormatException ex1) {
                }

                Marker marker;
                final String secTtl = child.getAttribute("ttl");
                // A non-empty ttl adds a caption and a visible marker. Otherwise an empty marker
                // is still added so the slot keeps a place in the body.
                if (secTtl.length() > 0) {
                    final CaptionedItem captionEntry = new CaptionedItem(
                        null, secTtl, null, (css == null) ? null : css.findTextStyle(child.getAttribute("ts")), (byte)0);
                    owner.body.add(captionEntry);
                    
                    marker = new Marker(true, 5, 127, 8947848);
                    owner.body.add(marker);
                } else {
                    marker = new Marker(false, 0, 0, 0);
                    owner.body.add(marker);
                }

                // Slots are later found by their sec attribute in handleStanza, in the order added
                // here.
                pendingList.add(
                    new Slot(this, child.getAttribute("sec"), secSize, marker));
            }
        }

        MainCanvas.getInstance().repaint();
    }

    // Add messages to their slots.
    public final void handleStanza(final XmlNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            final XmlNode messageNode = node.getChildAt(i);
            Slot slot = null;

            // Search for slot.
            final String id = messageNode.getAttribute("sec");
            // The first slot with a matching sec name is used. Messages matching no slot are
            // dropped.
            for (int j = 0; j < pendingList.size(); j++) {
                final Slot secCandidate = (Slot) pendingList.get(j);
                if (id.equals(secCandidate.name)) {
                    slot = secCandidate;
                    break;
                }
            }

            if (slot != null) {
                // Each message is built with the stylesheet from the most recent showHome that had
                // one.
                final Block body = buildItem(messageNode, css);
                System.out.println(
                    "ADD " + slot.size + " " + slot.items.size());

                // If slot not filled, append message to slot.
                if (slot.items.size() < slot.size) {
                    // slot.owner is the screen passed to Slot, which is this screen, so the item
                    // goes into this page's body.
                    slot.owner.owner.body.insert(body, slot.parent);
                    // The list keeps display order, so the oldest item is always at index 0 for
                    // the replacement below.
                    slot.items.add(body);

                // If slot filled, replace first message with this.
                } else {
                    System.out.println("REPLACE " + slot.size + " " +
                                                    slot.items.size());
                    slot.owner.owner.body.insert(body, slot.parent);
                    // The oldest item leaves both the page and the list, so a full slot keeps its
                    // size. For example, with size 3 the fourth message drops the first.
                    slot.owner.owner.body.remove((Block) slot.items.remove(0));
                    slot.items.add(body);
                }
            }
        }

        MainCanvas.getInstance().repaint();
    }

    public final void send() {
        String status = entry.getFieldValue();

        // Null or a single space is not shown in the view, but the stored status and the presence
        // stanza always take the text.
        if (status != null && !" ".equals(status)) {
            view.insertEntry(status, null);
        }
        // A null status removes the stored key, because putString treats null as removal.
        PrefStore.putString("status", status);

        final PresenceNode xmppNode = new PresenceNode();
        xmppNode.setStatus(entry.getFieldValue());
        XmppClient.send(xmppNode);
    }
}
