package unnamed;

import java.util.Vector;

/**
 * Queues XML nodes and hands them to the listener on a separate thread.
 */
public final class EventDispatcher extends Thread	{
	
	private StreamListener listener = null;
	private Vector queue = new Vector();
	private volatile boolean running;
	
	/**
	 * The thread starts before any listener is set. Nodes taken while listener is null are
	 * dropped.
	 */
	public EventDispatcher() {
		start();
	}

	public final void setListener(StreamListener l)	{
		listener = l;
	}

	public final void post(XmlNode e)	{
		queue.addElement(e);
	}
	
	public final void run() {
		XmlNode item;

		running = true;

		while (running) {
			// Polls every 200 ms while the queue is empty, until onError stops it.
			while (running && queue.size() == 0)	{
				try
				{
					Thread.sleep(200);
				} catch (InterruptedException xx)
				{
				}
			}
			if (queue.size() == 0)	{
				break;
			}

			item = (XmlNode) queue.elementAt(0);
			queue.removeElementAt(0);
			if (listener != null)	{
				listener.handlePacket(item);
			}
		}
	}

	/**
	 * Ends event processing after an error and notifies the listener.
	 */
	public final void onError(Exception ex)	{
		running = false;
		if (listener != null) {
			listener.reconnect();
		}
	}

	/**
	 * Delivers an XML element directly to the listener
	 */
	public final void dispatch(XmlNode e) {
		// Runs on the caller's thread, bypassing the queue.
		if (listener != null) {
			listener.sendLogin(e);
		}
	}
	
}
