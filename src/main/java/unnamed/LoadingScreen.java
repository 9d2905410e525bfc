/*
 * Draws a loading screen on white: a message revealed glyph by glyph in a bitmap font, above a row
 * of banner tiles scrolling left. The constructor converts the message to glyph codes and measures
 * its width once. Each animate call moves the tiles and advances the reveal, and paint draws the
 * frame from scrollX and visibleCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import id.wind.buzzme.ResourceLoader;

public final class LoadingScreen extends Widget {
    private Image tile;
    private int scrollX;

    private int[] messages;
    private int messageWidth;
    private int visibleCount = 0;
    private BitmapFont font;

    private int tickCounter;
    private int cycle;

    public LoadingScreen() {
        tile = ResourceLoader.getInstance().loadBannerImage();
        font = BitmapFont.fontForSize(0 | BitmapFont.defaultSize);
        messages = font.toCodes(Strings.get("loading.wait"));
        messageWidth = font.measure(messages);
    }

    // Paint.
    public final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        int i = 0;
        int tileCount = MainCanvas.screenWidth / tile.getHeight() + 3;
        int tileX = (MainCanvas.screenWidth - messageWidth) / 2;
        // The message sits 20 px plus one font height above two thirds of the screen height, and
        // the tile row sits 20 px below that line.
        int tileY = (MainCanvas.screenHeight << 1) / 3 - font.getHeight() - 20;

        while (i < visibleCount) {
            font.drawGlyph(graphics, tileX, tileY, messages[i], 0x2e84ff);
            tileX += font.glyphWidth(messages[i]);
            ++i;
        }

        tileY += font.getHeight() + 20;
        int x = scrollX;
        for (int j = 0; j < tileCount; j++) {
            graphics.drawImage(tile, x, tileY, 0);
            x += tile.getWidth();
        }
    }

    // Advances the scrolling tiles and the text reveal animation.
    public final boolean animate() {
        scrollX -= 3;
        // Wrapping by one tile width keeps scrollX within (-width, 0], so the extra tiles always
        // cover the right edge.
        if (scrollX <= -tile.getWidth()) {
            scrollX += tile.getWidth();
        }

        ++tickCounter;
        // One more glyph appears every second call.
        if (tickCounter == 2) {
            ++visibleCount;
            tickCounter = 0;
            // After the whole message has shown, six cycles pass before the text restarts empty.
            if (visibleCount > messages.length) {
                ++cycle;
                if (cycle == 6) {
                    cycle = 0;
                    visibleCount = 0;
                } else {
                    // Other cycles rewind only four glyphs, for example from 11 back to 6 for a
                    // 10-glyph message, so the tail keeps re-animating.
                    visibleCount = messages.length - 4;
                }
            }
        }

        return true;
    }

    // Handle key.
    public final boolean handleKey(int keyCode, int code) {
        return false;
    }
}
