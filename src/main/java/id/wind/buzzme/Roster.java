package id.wind.buzzme;

import unnamed.DebugLog;
import unnamed.Dimension;
import unnamed.ItemContainer;
import unnamed.MessageView;
import unnamed.ObjectList;
import unnamed.Resource;
import unnamed.ScrollContainer;

/**
 * Component buat nampung list Kontak.
 */
public final class Roster {
    /**
     * Entries in display order. Each tab in sessions holds an item for every entry and must be
     * kept in step.
     */
    ObjectList items = new ObjectList();
    private ObjectList sessions;

    /**
     * tambah kontak, di sort aphabetically, rada sadis sih metode sort nya, double looping.
     * @param contact kontak yang di tambahin
     * @param name display name of contact
     */
    public void addToRoster(Jid contact, String name) {
        DebugLog.log("ADD ROSTER "+ contact.address +" "+ name);
        RosterEntry entry;

        // A jid already present is ignored, so repeated roster pushes add nothing.
        if (findByJid(contact.address) != null) {
            return;
        }

        if (name == null || "".equals(name))
            name = contact.user;

        ItemContainer ic = new ItemContainer(name);

        ic.prependSideItem(ResourceLoader.getIcon("bulb"));

        // New entries start as Offline with status 0, the code updateStatus uses for offline.
        ic.insertEntry("Offline", new Dimension(0, 0x666666));
        ic.setValue("name:" + contact.user);
        // The title carries the jid as a param. updateStatus parses it to find this item's copies
        // in tabs.
        ic.setTitle("p:roster#jid:" + contact.address);

        entry = new RosterEntry();
        entry.contact = contact;
        entry.name = name;
        entry.status = 0;
        entry.item = ic;

        items.add(entry);

        // Each tab that is already open gets its own copy of the entry's item.
        addToSessions(entry.item);
        sort();
    }

    /**
     * sediakan sortir sadis unyu
     */
    private void sort() {
        int h;
        for (h = 1; h < items.size(); h++) {
            for (int next = h; next > 0; next--) {
                RosterEntry from = (RosterEntry)items.get(next),
                            to = (RosterEntry)items.get(next-1);
                int order =
                        (to.status == from.status) ?
                        from.name.toLowerCase().compareTo(to.name.toLowerCase())
                    :
                        to.status-from.status;
                if (order < 0) {
                    ItemContainer k1 = from.item, k2 = to.item;

                    // update session nya dulu
                    if (sessions != null) {
                        for (int i = 0; i < sessions.size(); i++) {
                            MessageView w = (MessageView)sessions.get(i);

                            ItemContainer s1 = findItem(w.body, k1);
                            ItemContainer s2 = findItem(w.body, k2);

                            // Only tabs holding both items get them exchanged. A tab missing
                            // either one is left as it is.
                            if (s1 != null && s2 != null) {
                                // butuh exchange
                                w.body.replace(s1, s2);
                                w.body.replace(s2, s1);
                            }
                        }
                    }
                    items.set(next, to);
                    items.set(next-1, from);
                    System.out.println("xchange");
                }
            }
        }
    }

    /**
     * find item in body
     * @param body body to search from
     * @param isi item to search
     * @return ItemContainer object if found or null if absent
     */
    private static ItemContainer findItem(ScrollContainer body, ItemContainer isi) {
        if (body == null || isi == null)
            return null;

        int i;
        for (i = 0; i < body.getCount(); i++) {
            // Items are matched by getValue, not identity, so the copies made by addSession are
            // found from the roster's originals.
            if (isi.getValue().equals(
                    body.getComponent(i).getValue())) {
                return (ItemContainer)body.getComponent(i);
            }
        }
        return null;
    }

    /**
     * add into session
     * @param isi item to add a copy of to every session
     */
    private void addToSessions(ItemContainer isi) {
        if (sessions == null)
            return;
        int i;
        ScrollContainer body;
        for (i = 0; i < sessions.size(); i++) {
            body = ((MessageView)sessions.get(i)).body;
            body.add(isi.copy());
        }
    }

    /**
     * remove item from every session
     * @param isi item to remove
     */
    private void removeFromSessions(ItemContainer isi) {
        if (sessions == null)
            return;

        int i;
        for (i = 0; i < sessions.size(); i++) {
            ScrollContainer body = ((MessageView)sessions.get(i)).body;
            ItemContainer n = findItem(body, isi);
            if (n != null)
                body.remove(n);
        }
    }

    /**
     * enroll session to watch
     * @param tab tab to register
     */
    public void addSession(MessageView tab) {
        if (sessions == null)
            sessions = new ObjectList();

        int i;
        RosterEntry n;
        ScrollContainer body = tab.body;
        // The tab is filled with copies of every current item, in current order, before it is
        // registered for later updates.
        for (i = 0; i < items.size(); i++) {
            n = (RosterEntry)items.get(i);
            body.add(n.item.copy());
        }
        sessions.add(tab);
    }

    /**
     * unenroll session
     * @param tab tab to remove
     */
    public void removeSession(MessageView tab) {
        if (sessions != null)
            sessions.remove(tab);
    }

    /**
     * curi kontak berdasar jid
     * @param jidStr jid dari kontak
     * @return kontak yang di iid
     */
    final RosterEntry findByJid(String jidStr) {
        // Lowercased to match the addresses built by the parsing Jid constructor.
        jidStr = jidStr.toLowerCase();

        int i;
        for (i = 0; i < items.size(); i++) {
            RosterEntry rn = (RosterEntry)items.get(i);
            if (rn.contact.address.equals(jidStr))
                return rn;
        }
        return null;
    }

    /**
     * update status
     * @param jid jid yang berubah
     * @param status status nya
     */
    public void updateStatus(Jid jid, int status) {
        RosterEntry entry =
                findByJid(jid.address);
        // Unknown jids are ignored.
        if (entry == null)
            return;

        ItemContainer item = entry.item;
        // Collects the roster's own item plus every tab item whose title jid param equals this
        // address.
        ObjectList tab = new ObjectList();
        tab.add(item);

        if (sessions != null && sessions.size() > 0)
        {
            for (int i = 0; i < sessions.size(); i++)
            {
                MessageView tr = (MessageView)sessions.get(i);
                for (int j = 0; j < tr.body.getCount();j++)
                {
                    if (tr.body.getComponent(j) instanceof ItemContainer) {
                        Resource aa = new Resource(((ItemContainer)tr.body.getComponent(j)).getTitle());
                        if (jid.address.equals(aa.getParam("jid")))
                        {
                            tab.add(tr.body.getComponent(j));
                        }
                    }
                }
            }
        }
        // Status codes are 0 Offline, 1 Away, 2 Busy and 3 Online. Any other value is stored with
        // no visible change.
        entry.status = status;

        if (status == 0) {
            for (int i = 0; i < tab.size(); i++) {
                ItemContainer q = (ItemContainer)tab.get(i);
                q.insertEntry("Offline", new Dimension(0, 0x666666));
                q.prependSideItem(ResourceLoader.getIcon("bulb"));
            }
        }
        else if (status == 3) {
            for (int i = 0; i < tab.size(); i++) {
                ItemContainer q = (ItemContainer)tab.get(i);
                q.prependSideItem(ResourceLoader.getIcon("bulb.on"));
                q.insertEntry("Online", new Dimension(0, 0x666666));
            }
        }
        else if (status == 2) {
            for (int i = 0; i < tab.size(); i++) {
                ItemContainer q = (ItemContainer)tab.get(i);
                q.prependSideItem(ResourceLoader.getIcon("alarm"));
                q.insertEntry("Busy", new Dimension(0, 0x666666));
            }
        }
        else if (status == 1) {
            for (int i = 0; i < tab.size(); i++) {
                ItemContainer q = (ItemContainer)tab.get(i);
                q.prependSideItem(ResourceLoader.getIcon("stop"));
                q.insertEntry("Away", new Dimension(0, 0x666666));
            }
        }
        sort();
    }

    /**
     * remove kontak
     * @param contact jid of the contact to remove
     */
    public void removeContact(Jid contact) {
        RosterEntry x;

        // Only the first entry with this address is removed, from the tabs first and then from the
        // list.
        for (int i = 0; i < items.size(); i++) {
            x = (RosterEntry)items.get(i);
            
            if (x.contact.address.equals(contact.address)) {
                System.out.println("remove "+ contact);
                if (sessions != null && sessions.size() > 0) {
                    removeFromSessions(x.item);
                }

                items.remove(x);
                return;
            }
        }
    }
}
