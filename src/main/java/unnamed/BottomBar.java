/*
 * Draws a translucent panel that rises from the bottom of the screen: a title row with an optional
 * badge, a separator line, a scrollable container and a command menu below. The panel starts 1/20
 * of the screen width from the left and spans 9/10 of it, so on a 240-pixel screen it starts at 12
 * and is 216 wide. Its height follows the container's content, capped so the panel fits in two
 * thirds of the screen minus the menu. Keys go to the menu first, then to the container.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BottomBar extends Widget implements KeyHandler {
	public ScrollContainer container;
	private Badge badge;
	private TextLabel label;
	
	/**
	 * Shared by all instances and built only by the first one, so later bars reuse its width and
	 * body height.
	 */
	private static Image bodyImage;
	private static Image capImage;
	
	public CommandMenu menu;
	private int bodyHeight;
	private int padding = 6;
	
	private StyleSheet styleSheet;
	
	public BottomBar(Badge badge, String title)
    {
        this.badge = badge;
        label = TextLabel.of(title);
        Theme.applyTextStyle(label, new Dimension(BitmapFont.FONT_SMALL, 0xFFFFFF));
        container = new ScrollContainer(false);
        container.suppressBackground(true);
        container.resetRepaint(false);
        container.setWidth(MainCanvas.screenWidth * 9 / 10);
        layoutHelper.setX(MainCanvas.screenWidth / 20);
        layoutHelper.setY(20);
        // offsetY holds the widget's width here, which Widget.getWidth reads.
        layoutHelper.setOffsetY(MainCanvas.screenWidth * 9 / 10);
        markDirty();
        
        menu = new CommandMenu();
        
        bodyHeight = MainCanvas.screenHeight * 2 / 3;
        bodyHeight -= menu.getHeight();
        if(bodyImage==null){
            int w = layoutHelper.getOffsetY();
            int h = 20;
            Image img = Image.createImage(w, h);
            Graphics g = img.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
            g.setColor(0x000000);
            // The rectangle is 100 tall but the image only 20, so only its rounded top corners are
            // kept.
            g.fillRoundRect(0, 0, w, 100, 16, 16);
            
            // white pixels become transparent, the rounded shape becomes the translucent bar colour
            int argb[] = new int[w * h ];
            img.getRGB(argb, 0, w, 0, 0, w, h);
            for(int i = 0;i < argb.length;i++)
            {
                if(argb[i] == 0xffffffff)
                {
                    argb[i] = 0x00ffffff;
                }
                else
                {
                	argb[i] = 0xcd24a0ff;
                }
            }
            capImage = Image.createRGBImage(argb, w, h, true);
            
            argb = new int[w * bodyHeight];
            for(int i = 0;i < argb.length;i++)
            {
            	argb[i] = 0xcd24a0ff;
            }
            
            bodyImage = Image.createRGBImage(argb, w, bodyHeight, true);
        }
        
        styleSheet = new StyleSheet();
        styleSheet.selectionBackground = new Decor(0x24A0FF, 0x2088);
        styleSheet.selectionBackground.setGradient(0x70F0, 3, 20);
        container.background = styleSheet;
    }
	
	public final void markDirty(){
    	// Leaves 20 pixels of margin and, with a badge, the badge's width plus 8: a 216-wide bar
    	// with a 16-wide badge gives the label 172.
    	int labelWidth = layoutHelper.getOffsetY() - 20; 
    	if (badge != null){
    		labelWidth -= badge.getWidth() + 8;
    	}    	
    	label.setWidth(labelWidth);
        label.markDirty();     
	}
	
	 public final void paint(Graphics g){
		 
		
		 // Room left for the container after the title row and three paddings.
		 int h = bodyHeight - label.getHeight() - padding - padding - padding ;
		int containerHeight = container.getContentHeight();
		if(containerHeight > h)
		{
			containerHeight = h;
		}
		
		// Measured up from the bottom edge: with a 320-pixel screen, container 100, label 12,
		// padding 6 and menu 30, y is 320-100-12-12-30-6 = 160.
		int y = MainCanvas.screenHeight - containerHeight  - label.getHeight() - (padding + padding) - menu.getHeight() 
				- (padding * 2 / 2);
		int x = layoutHelper.getX();
		g.drawImage(capImage, x, y, 0);
		// The body starts right below the cap, 20 pixels under y.
		g.drawImage(bodyImage, x, y + capImage.getHeight(), 0);
		
		int h2 =  label.getHeight();
		
		if(badge != null)
		{
			badge.draw(g, x + 5 + 5, y + padding + (h2 - badge.getHeight()) / 2);
        	x = x + badge.getWidth() + 8;
		}
		label.paintAt(g, x + 5 + 5, y + padding);
		 g.setColor(0xFFFFFF);
         g.drawLine(layoutHelper.getX() + 10, y + label.getHeight() + padding + 2, layoutHelper.getX() + layoutHelper.getOffsetY() - 10, y + 
                 label.getHeight() + padding + 2);
         container.setHeight(containerHeight);
		container.paintAt(g, layoutHelper.getX(), y + padding + padding + label.getHeight());
		// Painted last so the menu draws over the panel.
		menu.paint(g);
	 }
	 
	 public final boolean handleKey(int keyCode, int gameAction)
		{
			if(menu.handleKey(keyCode, gameAction))
			{
				return true;
			}
			return container.handleKey(keyCode, gameAction);
		}
	
}
