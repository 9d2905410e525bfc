/*
 * Shows a splash image on a full-screen canvas while a background loop waits, then performs the
 * app's startup. run ticks every 100 ms, and on the 20th tick, about two seconds in, it loads
 * resources, builds MainCanvas, stacks the login screen and an optional registration alert, and
 * switches the display to MainCanvas. Starter calls scaleSplash before showing the canvas, so
 * paint draws the shrunk image.
 */
package id.wind.buzzme;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AlertScreen;
import unnamed.LoginScreen;
import unnamed.MainCanvas;
import unnamed.PrefStore;

public final class SplashCanvas extends Canvas implements Runnable
{
    private Image splashImage;
    private int backgroundColor = 0x3466;
    private MIDlet midlet;

    /**
     * Counts 100 ms ticks in run; startup happens only when it equals 20, so it runs once.
     */
    private int tickCount = 0;
    
    public SplashCanvas(MIDlet midlet){
        this.setFullScreenMode(true);
        this.midlet = midlet;
        try {         
            splashImage = Image.createImage("/Splash.png");
        } catch (IOException e) {
        }
    }

    protected final void paint(Graphics g) {
        // Paint the background
        g.setColor(backgroundColor);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        // Paint the icon
        g.drawImage(this.splashImage, this.getWidth()/2, this.getHeight()/2+10, Graphics.VCENTER|Graphics.HCENTER);
    }
    
    final void scaleSplash(){
        // Images no wider than the screen are kept. Wider ones are shrunk: a 240-wide screen and a
        // 320x200 image give 180 x 112.
        if(this.getWidth() >= splashImage.getWidth())
            return;
        int width = this.getWidth()*3/4;
        int height = splashImage.getHeight()*width/splashImage.getWidth();
        // If the scaled image can't be created, the original image is kept.
        try{
            Image result = Image.createImage(width, height);
            Graphics g = result.getGraphics();
            // nearest-neighbour copy, one pixel at a time through the clip
            for(int i = 0; i < height; i++){
                for(int j = 0; j < width; j++){
                    g.setClip(j, i, 1, 1);
                    // Target pixel (j,i) takes source pixel (x,y). Drawing the whole image offset
                    // by (j-x, i-y) under the 1x1 clip leaves only that pixel. For 320 shrunk to
                    // 180 wide, j=90 gives x=160 and an offset of -70.
                    int x = j*splashImage.getWidth()/width;
                    int y = i*splashImage.getHeight()/height;
                    g.drawImage(this.splashImage, j-x, i-y, Graphics.TOP | Graphics.LEFT);
                }
            }
            splashImage = result;
        } catch (Exception e){
        }
    }

    public final void run() {
        // The loop never ends; after startup it keeps sleeping.
        while (true) {
            try {
                tickCount++;
                if (tickCount == 20) {
                    // Load the resources
                    ResourceLoader loader = new ResourceLoader(this);
                    // Resources load before MainCanvas and LoginScreen are created.
                    ResourceLoader.loadTheme();
                    loader.loadData();
                    loader.loadIcons();
                    loader.loadSmileys();
                    
                    // setup main gesture
                    new MainCanvas(this.midlet);
                    LoginScreen start = new LoginScreen();
                    MainCanvas.pushScreen(start);
                    // if any to register
                    if(PrefStore.getString("sms")!= null && PrefStore.getString("sms").length() > 0){
                        AlertScreen alert = new AlertScreen(null,"Registration", PrefStore.getString("reg.msg"));
                        alert.menu.clearItems();
                        alert.menu.setLeftCommand("sms.reg", "OK");
                        // The alert is pushed above the login screen and sends its sms.reg command
                        // to that screen.
                        alert.setListener(start);
                        MainCanvas.pushScreen(alert);
                    }
                    // Display the main canvas
                    Display.getDisplay(this.midlet).setCurrent(MainCanvas.getInstance());
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
