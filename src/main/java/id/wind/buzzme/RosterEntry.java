package id.wind.buzzme;

import unnamed.ItemContainer;

/**
 * Links a contact's Jid and display name to its list item, with its status.
 */
public final class RosterEntry
{
    int status;
    Jid contact;
    String name;
    ItemContainer item;
}
