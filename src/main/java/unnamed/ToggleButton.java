/*
 * Shows an on/off row: a label, an optional description below it, and a right-aligned rounded pill
 * with a check or uncheck image and a shared on/off caption. markDirty sizes the labels to the
 * width left beside the pill and sets the row height, and paint draws the focus background, pill
 * and labels. Buttons added through a Dispatcher share its queue, so selecting one clears the
 * rest.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleButton extends Block {
    private TextLabel descriptionLabel;
    boolean selected;
    /**
     * Set by Dispatcher.dispatch; while null the button toggles freely.
     */
    Dispatcher owner;

    /**
     * Shared by every instance and created by the first constructor call; offLabel's size also
     * sets the pill size in both states.
     */
    private static TextLabel offLabel;
    private static TextLabel onLabel;

    public ToggleButton(String text, boolean selected) {
        this(text, null, selected);
    }

    public ToggleButton(String text, String description, boolean selected) {
        label = TextLabel.ofOrNull(text == null ? "NULL" : text, true);
        descriptionLabel = TextLabel.of(description);
        Theme.applyCheckStyle(descriptionLabel, null);
        visible = true;

        // owner is still null here, so the value is stored as given.
        setSelected(selected);

        if (offLabel == null) {
            offLabel = TextLabel.of(Strings.get("off"));
            offLabel.setColor(0x333333);
            offLabel.setWidth(MainCanvas.screenWidth);
            offLabel.markDirty();

            onLabel = TextLabel.of(Strings.get("on"));
            onLabel.setColor(0x333333);
            onLabel.setWidth(MainCanvas.screenWidth);
            onLabel.markDirty();
        }
    }

    // Lays out the labels and marks dirty.
    public final void markDirty() {
        // Width left after the pill and a margin, e.g. inner width 200, caption 30 and image 16
        // leave 142.
        final int labelWidth =
                getInnerWidth() -
                offLabel.getWidth() - Theme.checkImage.getWidth() - 12;
        label.setWidth(labelWidth);
        label.markDirty();

        // The 3 px gap matches the description offset used in paint, and 2 px are added at the
        // bottom.
        int height = label.getHeight() + 3;
        if (descriptionLabel != null) {
            descriptionLabel.setWidth(labelWidth);
            descriptionLabel.markDirty();

            height += descriptionLabel.getHeight();
        }

        setInnerHeight(height + 2);
        dirty = true;
    }

    // Checked state.
    public final boolean isSelected() {
        return selected;
    }

    // Sets the checked state; within a group, selecting clears the others
    // and the button cannot be deselected.
    public final void setSelected(boolean selected) {
        this.selected = selected;
        if (owner != null) {
            if (selected) {
                // Every other member of the group is cleared, whatever its state.
                for (int i = 0; i < owner.queue.size(); i++) {
                    ToggleButton other = (ToggleButton) owner.queue.get(i);
                    if (other != this) {
                        other.selected = false;
                    }
                }
                return;
            }
            // Deselecting a grouped button is refused, so FIRE on the selected member of a group
            // leaves it selected.
            this.selected = true;
        }
    }


    // Paint.
    public final void paint(Graphics graphics) {
        final int innerX = getInnerX();
        final int innerY = getInnerY();

        // Default pill colour; when focused, the pill takes the focus background colour instead.
        int bkColor = 0xcccccc;

        Image switchImage;
        TextLabel switchLabel;
        if (selected) {
            switchImage = Theme.checkImage;
            switchLabel = onLabel;
        } else {
            switchImage = Theme.uncheckImage;
            switchLabel = offLabel;
        }

        // The focus background spans the host width plus 1 px on each side, using the host's
        // selection background if it has one.
        if (focused && host != null) {
            if (host.background != null &&
                    host.background.selectionBackground != null) {
                bkColor = host.background.selectionBackground.getColor();
                host.background.selectionBackground.paint(
                    graphics, host.getX() - 1, layoutHelper.getY(),
                    host.getWidth() + 2, getHeight());

            } else {
                bkColor = Theme.focusBackground.getColor();
                Theme.focusBackground.paint(
                    graphics, host.getX() - 1, layoutHelper.getY(),
                    host.getWidth() + 2, getHeight());
            }
        }

        // The pill is caption width plus image width plus 9 px wide and ends at the right inner
        // edge.
        final int x = innerX + getInnerWidth() -
            switchImage.getWidth() - offLabel.getWidth() - 9;
        // Centres the pill, caption height plus 4, against the label height plus the two paddings.
        final int y = innerY +
            (label.getHeight() + getPadding(0) + getPadding(2) -
            offLabel.getHeight() - 4) / 2;
        graphics.setColor(bkColor);
        graphics.fillRoundRect(
            x, y, offLabel.getWidth() +
            switchImage.getWidth() + 9, offLabel.getHeight() + 4, 4, 4);
        // Image inset 3 px and centred vertically in the pill; the caption follows 3 px after it.
        graphics.drawImage(switchImage, x + 3, y +
            (offLabel.getHeight() - switchImage.getHeight() + 4) / 2, 0);
        switchLabel.paintAt(
            graphics, x + switchImage.getWidth() + 6, y + 2);

        label.paintAt(graphics, innerX, innerY);
        if (descriptionLabel != null) {
            descriptionLabel.paintAt(graphics, innerX, innerY + label.getHeight() + 3);
        }
    }

    // Toggles on FIRE.
    public final boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            setSelected(!selected);
            return true;
        }

        return false;
    }

    // Get command.
    public final Tab getCommand() {
        // Offers the command that flips the current state.
        if (!selected) {
            return CommandMenu.MARK_CMD;
        } else {
            return CommandMenu.UNMARK_CMD;
        }
    }
}
