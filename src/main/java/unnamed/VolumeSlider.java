/*
 * Shows a volume from 0 to 100 as a bar with eleven ticks, a knob, and a value box on the right
 * that reads OFF at zero. Left and Right change the value by 10, clamped to the ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class VolumeSlider extends Block {

	private int volume;
	private TextLabel valueLabel;
	private int labelWidth;

	public VolumeSlider(int val) {
		volume = val;
		valueLabel = TextLabel.of(val == 0 ? "OFF" : (new StringBuffer()).append(val).toString());
		this.visible = true;
	}

	public final void markDirty() {
		final BitmapFont bf = BitmapFont.getDefault();
		// The box is sized to fit "OFF" plus 4 pixels, and the value is centred in it.
		labelWidth = bf.measure(bf.toCodes("OFF")) + 4;
		valueLabel.setWidth(labelWidth);
		valueLabel.setAlign(1);
		valueLabel.markDirty();
		int sz = bf.getHeight() + 4;
		int h = (sz >= 16) ? sz : 16;
		setInnerHeight(h + 3);
		dirty = true;
	}

	public final int getVolume() {
		return volume;
	}

	public final void paint(Graphics g) {
		final int x = getInnerX();
		final int y = getInnerY();
		final int mw = getInnerWidth();
		int h = valueLabel.getHeight() + 4;
		h = (h >= 16) ? h : 16;
		int ly = y + (h - valueLabel.getHeight() - 4) / 2;
		int sy;
		
		ItemFrame.drawFrame(g, x + mw - labelWidth, ly, labelWidth, valueLabel.getHeight() + 4, focused ? 0x0086BB : 0x666666);
		valueLabel.paintAt(g, x + mw - labelWidth + 1, ly + 2);
		sy = y + (h - 16) / 2;
		
		final int totalw = getInnerWidth() - labelWidth - 20;
		// Rounded down to a multiple of 10 so the tick step is whole: inner width 200 and a
		// 24-pixel box give 156, so a 150-pixel bar with ticks every 15.
		final int barw = totalw / 10 * 10;
		
		ItemFrame.fillFrame(g, x + 10, sy + 4, barw, 4, focused ? 0x0086BB : 0x666666, focused ? 0xC8EFFF : 0xFFFFFF);
		
		int centstep=barw/10;
		int left=x+10;
		for(int o=0; o<=10; o=o+1,left=left+centstep){
			g.setColor(0x666666);
			g.drawLine(left, sy+15, left, sy+20);			
		}
		
		// The knob is 4 wide and centred on the value's position: volume 40 on a 150-pixel bar
		// puts it 60 pixels in.
		ItemFrame.fillFrame(g, x + 10 + barw * volume / 100 - 2, sy , 4 ,12, focused ? 0x0062FF : 0x666666, focused ? 0x00B6FF : 0xFFFFFF);
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.LEFT && volume > 0) {
			// A starting value off the tens keeps its offset: from 35, Left gives 25, 15, 5 and
			// then 0.
			volume = volume-10;				
			volume = volume * 10 / 10;
			if (volume < 0)
				volume = 0;
			valueLabel.setText(volume == 0 ? "OFF" : Integer.toString(volume));
			return true;
		}
		if (gameAction == Canvas.RIGHT) {			
			volume = volume+10;
			volume = volume * 10 / 10;
			if (volume > 100)
				volume = 100;
			valueLabel.setText(Integer.toString(volume));
			return true;			
		}
		
		return false;
	}

}
