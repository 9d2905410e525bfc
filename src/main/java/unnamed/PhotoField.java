/*
 * Shows a photo in a padded frame and, when the field is capturable, takes a new one with the
 * device camera. FIRE pushes this field as a screen, starts a camera Player and lays its
 * viewfinder over the image area. The command menu then either cancels or starts a thread that
 * runs run, which takes a snapshot, decodes it and shrinks it to the field size. Cancel, a failed
 * start and the end of run each call stopCapture, which closes the player and pops the screen.
 * getFieldValue returns the captured bytes as Base64 text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class PhotoField extends Block implements ChatOwner, KeyHandler, Runnable {
	private Image image;
	private byte[] imageData;
	private boolean capturable;
	private int borderColor = 0x999999;
	private int width;
	private int height;
	private TextLabel statusLabel;
	private int imagePadding = 4;
	private Player player;
	private VideoControl videoControl;
	/**
	 * Set from FIRE until stopCapture. While it is set, the menu is painted and animated and keys
	 * are consumed.
	 */
	private boolean capturing = false;
	private CommandMenu menu;

	public PhotoField(String value, byte[] data, int width, int height, boolean capturable) {
		this.width = width;
		this.height = height;
		this.capturable = capturable;
		if (this.capturable) {
			// Only a capturable field stores a value, shows a capture prompt and is visible. A
			// field that is not capturable and has no data shows a not-found message.
			this.setValue(value);
			this.statusLabel = TextLabel.of("Klik to capture photo");
		} else if (data == null) {
			this.statusLabel = TextLabel.of("Image not found");
		}

		if (this.statusLabel != null) {
			this.statusLabel.setAlign(1);
		}

		this.imageData = data;
		if (this.imageData != null) {
			try {
				// The decoded size replaces the requested width and height. If decoding fails, the
				// requested size stays and there is no image.
				this.image = Image.createImage(data, 0, data.length);
				this.width = this.image.getWidth();
				this.height = this.image.getHeight();
			} catch (Exception e) {
			}
		}

		this.visible = capturable;
		this.menu = new CommandMenu();
		this.menu.setLeftCommand("capture", Strings.get("capture"));
		this.menu.setRightCommand(Strings.get("cancel"), "cancel");
		this.menu.setListener(this);
	}

	public final void markDirty() {
		if (this.statusLabel != null) {
			// The label spans the inner width minus padding on both sides. With imagePadding 4 and
			// width 120, that is 112.
			this.statusLabel.setWidth(this.width - (this.imagePadding << 1));
		}

		if (this.statusLabel != null) {
			this.statusLabel.markDirty();
		}

		// The height is the image height plus padding above and below; with height 90 and padding
		// 4 that is 98.
		this.setInnerHeight(this.height + (this.imagePadding << 1));
	}

	public final void paint(Graphics g) {
		int x = this.getInnerX();
		int y = this.getInnerY();
		if (this.focused) {
			Theme.focusBackground.paint(g, x, y, this.width + (this.imagePadding << 1), this.height + (this.imagePadding << 1));
		} else {
			ItemFrame.drawFrame(g, x, y, this.width + (this.imagePadding << 1), this.height + (this.imagePadding << 1), this.borderColor);
		}

		if (this.image != null) {
			g.drawImage(this.image, x + this.imagePadding, y + this.imagePadding, 0);
		}

		if (this.statusLabel != null) {
			// Centred vertically on the image height, without counting the padding.
			this.statusLabel.paintAt(g, x + this.imagePadding, y + (this.height - this.statusLabel.getHeight()) / 2);
		}

		if (this.capturing) {
			this.menu.paint(g);
		}

	}

	public final boolean handleKey(int keyCode, int action) {
		// FIRE starts a capture only when none is running; a non-capturable field just consumes
		// the key.
		if (action == Canvas.FIRE && !this.capturing) {
			if (!this.capturable) {
				return true;
			}

			MainCanvas.pushScreen(this);
			this.capturing = true;

			try {
				// Fall back to the video locator on devices without image capture
				try {
					this.player = Manager.createPlayer("capture://image");
				} catch (Exception e) {
					this.player = Manager.createPlayer("capture://video");
				}

				this.player.realize();
				this.player.start();
				this.videoControl = (VideoControl)this.player.getControl("VideoControl");
				// The viewfinder is drawn straight onto the canvas over the field's image area, offset
				// by the padding.
				this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, MainCanvas.getInstance());
				// Sizing and placing the viewfinder to match the image area makes the live view
				// cover the spot where the photo is drawn.
				this.videoControl.setDisplayLocation(this.getInnerX() + this.imagePadding, this.getInnerY() + this.imagePadding);
				this.videoControl.setDisplaySize(this.width, this.height);
				this.videoControl.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				this.stopCapture();
			}

			return true;
		} else if (this.menu.handleKey(keyCode, action)) {
			return true;
		} else {
			return this.capturing;
		}
	}

	// Nearest-neighbour downscale of the snapshot to the field size
	private void scaleSnapshot() {
		// Only shrinks: if either side is smaller than the field, the decoded snapshot is kept as
		// it is. Each target pixel is copied by clipping to it and drawing the source shifted so
		// that pixel (srcX, srcY) lands there. For a 320-wide snapshot scaled to 160, column 10
		// reads source column 20.
		if (this.image.getWidth() >= this.width && this.image.getHeight() >= this.height) {
			try {
				Image scaled = Image.createImage(this.width, this.height);
				Graphics g = scaled.getGraphics();

				for(int row = 0; row < this.height; ++row) {
					for(int col = 0; col < this.width; ++col) {
						g.setClip(col, row, 1, 1);
						int srcX = col * this.image.getWidth() / this.width;
						int srcY = row * this.image.getHeight() / this.height;
						g.drawImage(this.image, col - srcX, row - srcY, Graphics.TOP | Graphics.LEFT);
					}
				}

				this.image = scaled;
			} catch (Exception e) {
			}

		}
	}

	private void stopCapture() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}

		this.capturing = false;
		// Matches the pushScreen done when capture started.
		MainCanvas.popScreen();
	}

	public final String getFieldValue() {
		if (this.imageData == null) {
			return "";
		} else {
			try {
				// Returns the raw bytes as Base64 text, or "" if encoding throws.
				return new String(Base64Codec.encode(this.imageData));
			} catch (Exception e) {
				return "";
			}
		}
	}

	public final void onCommand(Tab command) {
		if ("cancel".equals(command.getId())) {
			this.stopCapture();
		} else {
			(new Thread(this)).start();
		}

		MainCanvas.getInstance().repaint();
	}

	public final boolean animate() {
		return this.capturing ? this.menu.animate() : false;
	}

	public final void run() {
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}

		System.gc();
		if (this.videoControl != null) {
			// Try progressively less specific snapshot encodings
			try {
				// Tries three snapshot requests in turn, each less specific than the one before.
				this.imageData = this.videoControl.getSnapshot("encoding=jpg&width=" + this.width + "&height=" + this.height);
			} catch (Exception e) {
				try {
					this.imageData = this.videoControl.getSnapshot("encoding=jpg");
				} catch (Exception e2) {
					try {
						this.imageData = this.videoControl.getSnapshot(null);
					} catch (Exception e3) {
					}
				}
			} finally {
				// Whichever request worked, the bytes are decoded and scaled here. If all three
				// fail, imageData keeps its earlier value.
				if (this.imageData != null) {
					try {
						this.image = Image.createImage(this.imageData, 0, this.imageData.length);
						this.scaleSnapshot();
					} catch (Exception e) {
					}
				}

			}
		}

		// Ends capture mode and leaves the camera screen whether or not a snapshot was taken.
		this.stopCapture();
	}
}
