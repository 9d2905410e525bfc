package id.wind.buzzme;

import unnamed.ItemContainer;

/**
 * Links a contact's Jid and address string to its list item, with a count.
 */
public final class RosterEntry
{
    int count;
    Jid contact;
    String jid;
    ItemContainer item;
}
