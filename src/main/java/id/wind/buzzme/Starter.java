/*
 * MIDlet entry point: the constructor builds the splash canvas, scales its image, starts its
 * loading thread and shows it; the lifecycle callbacks do nothing.
 */
package id.wind.buzzme;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Starter extends MIDlet
{
    public Starter()
    {
        // Create the canvas
        SplashCanvas splash = new SplashCanvas(this);
        splash.scaleSplash();
        new Thread(splash).start();
        Display.getDisplay(this).setCurrent(splash);

    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
