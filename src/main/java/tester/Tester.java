package tester;

import id.wind.buzzme.ResourceLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Tester extends MIDlet{
	private boolean started;
	
	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	/**
	 * Resource load failures are only printed, and the canvas and menu are still shown afterwards.
	 * A resume calls startApp again; the canvas and menu are only built on the first start.
	 */
	protected void startApp(){
		if (started) {
			return;
		}
		started = true;
		try {
			ResourceLoader res=new ResourceLoader(null);
			res.loadData();
			res.loadIcons();			
			res.loadSmileys();	
			ResourceLoader.loadTheme();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// The canvas is made current before the menu is built, because the menu pushes its screen
		// through MainCanvas.
		Display.getDisplay(this).setCurrent(new MainCanvas(this));
		new MainMenu();
	}

}
