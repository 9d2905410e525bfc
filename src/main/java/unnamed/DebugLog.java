/*
 * Keeps a debug log in the "debug" record store and shows it in a paged form. log prints a message
 * and appends it as a new record, opening and closing the store on each call. showLog opens the
 * store and an enumeration once, then each call builds a fresh form with the total and up to 20
 * more records. Next 20 calls showLog again to continue. Exit closes the log, and Clear closes it
 * and deletes the store; both return to the main canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DebugLog implements CommandListener
{ 
    private static boolean initialized = false;
    private static DebugLog instance;
    private RecordEnumeration enumerator;
    private RecordStore store;
    private int nextIndex = 1;

    /**
     * Creates the single instance on first use.
     */
    public static DebugLog getInstance()
    {
        if(instance==null){
        	 instance = new DebugLog();	
        }
        return instance;
    }

    /**
     * Writes to standard output and adds the message as a record of the "debug" store.
     */
    public static void log(String message)
    {
        DebugLog.getInstance();
        System.out.println(message);
        try
        {
            RecordStore rs = RecordStore.openRecordStore("debug", true);
            // Encoded with the platform's default charset, which showLog also uses to decode.
            byte[] data = message.getBytes();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (RecordStoreException rse)
        {
        }
    }

    public final void showLog()
    {
        if (store == null)
        {
            try
            {
                store = RecordStore.openRecordStore("debug", true);
                // With no filter or comparator, the record store API leaves the order undefined,
                // and records added later are not picked up.
                enumerator = store.enumerateRecords(null, null, false);
            }
            catch (javax.microedition.rms.RecordStoreException rse)
            {
                rse.printStackTrace();
            }

            // Numbering restarts only when the store is opened again, so later pages continue the
            // count: the second page starts at 21.
            nextIndex = 1;
        }

        Form form = new Form("Debug");

        try
        {
            form.append("Total: " + store.getNumRecords());
        }
        catch (javax.microedition.rms.RecordStoreNotOpenException rsne)
        {
            rsne.printStackTrace();
        }

        try
        {
            int counter = 0;

            while (enumerator.hasNextElement())
            {
                byte[] out;
                String message;
                StringItem item;

                out = enumerator.nextRecord();
                message = new String(out);
                item = new StringItem(nextIndex++ + ": ", message);
                item.setLayout(Item.LAYOUT_NEWLINE_BEFORE);

                form.append(item);


                // The enumeration keeps its position, so the next call resumes at the 21st record.
                if (++counter == 20)
                {
                    break;
                }
            }
        }
        catch (javax.microedition.rms.RecordStoreException rse)
        {
        }

        form.addCommand(new Command("Exit", Command.EXIT, 1));
        form.addCommand(new Command("Clear", Command.OK, 2));
        form.addCommand(new Command("Next 20", Command.ITEM, 3));
        form.setCommandListener(this);

        Display.getDisplay(MainCanvas.getInstance().midlet).setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Commands are told apart by the priorities given when they were added: 1 Exit, 2 Clear, 3
        // Next 20.
        if (command.getPriority() == 2)
        {
            // An open store cannot be deleted, so the log is closed first.
            closeLog();

            try
            {
                RecordStore.deleteRecordStore("debug");
            }
            catch (javax.microedition.rms.RecordStoreException rse)
            {
            }
        }
        else if (command.getPriority() == 1)
        {
            closeLog();
        }
        else if (command.getPriority() == 3)
        {
            showLog();
        }
    }

    private void closeLog()
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException rse)
            {
            }

            // Cleared so the next showLog reopens the store and starts from the first record.
            enumerator = null;
            store = null;
        }

        Display.getDisplay(MainCanvas.getInstance().midlet).setCurrent(MainCanvas.getInstance());
    }
}
