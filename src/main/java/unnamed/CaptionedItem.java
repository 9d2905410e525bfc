/*
 * Lays out a headline above a description and centres that text block vertically in the item. In
 * inline mode the description instead starts on the headline's last line. markDirty measures both
 * labels, stores their combined height and sets the inner height. paint reruns it when the layout
 * flag is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CaptionedItem extends Block
{
    private TextLabel description;
    private int alignMode;
    private int labelHeight;

    public CaptionedItem(String headline, String desc, Dimension headerStyle,
            Dimension descStyle, byte avatarAlign)
    {
        this(headline, desc, headerStyle, descStyle);
    }

    private CaptionedItem(String headline, String desc, Dimension headerStyle,
            Dimension descStyle)
    {
        label = TextLabel.of(headline);      
        description = TextLabel.of(desc);
        Theme.applyLabelStyle(label, headerStyle);
        Theme.applyTextStyle(description, descStyle);
    }

    /**
     * Has no headline: the caption goes through the three-argument constructor, which passes it on
     * as the description.
     */
    public CaptionedItem(String caption)
    {
        this(null, null, caption);
    }

    private CaptionedItem(Badge avatar, String headline, String desc)
    {
        this(null, desc, null, null);
    }

    public final void markDirty()
    {
        if (painter != null)
        {
            setAlign(0);
        }

        int h0 = 0;
        int w0 = 0;

        if (label != null)
        {
            label.setWidth(getInnerWidth());
            label.markDirty();
            w0 = label.getLastWidth();
            h0 = label.getHeight();
        }

        // inline mode: the description continues on the headline's last line
        if (alignMode == 1)
        {
            // The description's first line gets only the room after the headline's last line, less
            // a 5-pixel gap. TextLabel then starts that line shifted right by the leftover width.
            w0 = getInnerWidth() - w0 - 5;
            description.setWrapWidth(w0);
        }

        description.setWidth(getInnerWidth());
        description.markDirty();

        if (alignMode == 1)
        {
            // The two labels share one row: a 24-pixel headline and a 36-pixel description with
            // 12-pixel lines total 36 - 12 + 24 = 48.
            h0 = (description.getHeight() - description.getLineHeight()) + label.getHeight();
        }
        else
        {
            h0 = description.getHeight() + h0;
        }

        labelHeight = h0;
        setInnerHeight(h0 > 0 ? h0 : 0);
        dirty = true;
    }

    public final void paint(Graphics g)
    {
        if (!dirty)
        {
            markDirty();
        }

        int x = getInnerX();
        int y = getInnerY();
        int lineHeight = 0;

        // Centres the text block within the item's height.
        y += (getHeight() - labelHeight) / 2;

        if (label != null)
        {
            label.paintAt(g, x, y);
            lineHeight = label.getLineHeight();
            y += label.getHeight();
        }

        if (alignMode == 1)
        {
            y -= (lineHeight);
        }

        description.paintAt(g, x, y);
    }

    public final void setAlign(int align)
    {
        description.setAlign(align);

        if (label != null)
        {
            // In inline mode the headline stays uncentred, since the description's first line is
            // placed after its last line as if left-aligned.
            if (align == 1 && (alignMode != 1))
            {
                label.setAlign(align);
            }
        }
    }

    public final void setAlignMode(int alignMode)
    {
        this.alignMode = 1;
    }

    public final void setStyle(Dimension style)
    {
        Theme.applyTextStyle(description, style);
    }
}
