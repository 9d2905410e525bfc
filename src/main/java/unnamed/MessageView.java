/*
 * Displays one list entry whose ItemFrame header sits above a ScrollContainer body that is shown
 * only while expanded. The header's look follows state: it animates while loading and blinks while
 * new. The URL constructor attaches a PageLoader; the contact constructor attaches a ChatScreen
 * and puts the contact's user name in the title. markDirty sizes the frame and body from the
 * layout, and paint calls it whenever dirty is false. open and select take a Resource from
 * StackCache for the loader's URL and send a PageQuery, switching to loading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import id.wind.buzzme.Jid;
import id.wind.buzzme.XmppClient;

/**
 * Message composite of a frame and an expansible body.
 */
public final class MessageView extends Widget {

	/**
	 * 0 - final, 1 - loading, 2 - new
	 */
	int state = STATE_LOADING;

	public static final int STATE_LOADING = 1;
	public static final int STATE_COMPLETE = 0;
	public static final int STATE_NEW = 2;
	
	/**
	 * Controls both the frame's shape and whether the body is painted.
	 */
	boolean expanded;
	public ScrollContainer body;
	TabScreen tabScreen;
	public PageLoader loader;
	public ItemFrame frame;
	public Tab menu;
	
	public MessageView(TabScreen tabScreen, String url) {
		this.tabScreen = tabScreen;
		loader = new PageLoader(this, url);
		
		body = new ScrollContainer(true);

		frame = new ItemFrame(this);
		// Null arguments give the frame the default icon and no title.
		frame.setContent(null, null);
	}

	/**
	 * Creates a message view for a chat contact
	 */
	public MessageView(TabScreen tabScreen, Badge badge, Jid contact) {
		this.tabScreen = tabScreen;
		
		body = new ScrollContainer(true);

		frame = new ItemFrame(this);
		frame.setContent(badge, contact.user);

		loader = new ChatScreen(contact, this);
	}

	/**
	 * Lays out the header and body from the current layout size, and sets dirty to true to mark
	 * the layout as current.
	 */
	protected final void markDirty()	{
		frame.width = layoutHelper.getWidth();
		// 12 px is kept for body margins; an image takes its width minus 6 more, e.g. row 240 and
		// image 40 leave 240-12-34 = 194 for the caption.
		int textWidth = frame.width - 12;
		frame.bodyHeight = 0;
		if (frame.image != null) {
			textWidth -= (frame.image.getWidth() - 6);
			frame.bodyHeight = frame.image.getHeight();
		}
		if (frame.caption != null) {
			frame.caption.setWidth(textWidth);
			// The caption is limited to two lines before its height is compared with the image
			// height.
			frame.caption.truncateTo(2);
			if (frame.bodyHeight < frame.caption.getHeight())
				frame.bodyHeight = frame.caption.getHeight();
		}
		body.setWidth(layoutHelper.getWidth());
		// The body gets what remains below the header, minus the 1 px gap that paint leaves
		// between them.
		body.setHeight(layoutHelper.getHeight() - frame.getHeight() - 1);
		body.markDirty();
		dirty = true;
	}
	
	public final void paint(Graphics g) {
		
		// dirty false means the layout is stale, so each paint after a content change lays out
		// first.
		if (!dirty) {
			markDirty();
		}

		int x = layoutHelper.getX();
		int y = layoutHelper.getY();

		frame.paint(g, x, y);
		
		if (expanded) {
			// The body is placed at x 0, so it spans the full width no matter where the header
			// sits.
			body.paintAt(g, 0, y + frame.getHeight() + 1); 
		}
	}

	final void setExpanded(boolean expanded) {
		// Expanding a new message marks it complete, which stops the blinking frame.
		if (expanded && state == STATE_NEW) {
			state = STATE_COMPLETE;
		}
		this.expanded = expanded;
	}

	public final boolean handleKey(int keyCode, int type) {
		return body.handleKey(keyCode, type);
	}
	
	public final boolean animate() {
		boolean changed = body.animate();
		
		// A new message reports a change on every tick so the blinking frame keeps repainting.
		if (state == STATE_LOADING) {
			changed |= frame.loadingAnimation.nextFrame();
		} else if (state == STATE_NEW) {
			changed = true;
		}
		return changed;
	}

	public final void setImageAndCaption(Image image, String text) {
		frame.image = image;
		frame.caption = TextLabel.of(text);
		Theme.applyStyles(frame.caption, Theme.captionStyle, frame.palette);
		// Forces markDirty on the next paint so bodyHeight and caption width take in the new
		// content.
		dirty = false;
	}

	public final String getText()	{
		return loader != null ? loader.url : null;
	}

	public final void open() {
		// Nothing is sent and the state stays as it is when the cache has no entry for this URL.
		Resource resource = StackCache.pop(loader.url);
		if (resource != null)	{
			// A request is sent only when the cache held a resource.
			state = STATE_LOADING;
			XmppClient.send(new PageQuery(loader.url, resource.toString()));
		}
	}

	public final void select(int num) {
		// The first entry is read before popMany runs and is used when popMany returns null; num 0
		// asks popMany for one entry.
		Resource current = StackCache.peekFirst(loader.url, 0);
		// Use fall back if the current page is not found
		Resource resource = StackCache.popMany(loader.url, num + 1);

		if (resource == null) {
			resource = current;
		}

		if (resource != null) {
			state = STATE_LOADING;
			XmppClient.send(new PageQuery(loader.url, resource.toString()));
		}
	}

	/**
	 * Not validated; callers pass one of the STATE_ constants.
	 */
	public final void setState(int state) {
		this.state = state;
	}
}
