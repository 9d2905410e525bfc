/*
 * Loads the app's graphics from a local store entry when one exists and from the package
 * otherwise, and keeps them for shared use. The constructor publishes the single instance that the
 * static getIcon reads, so it must run first. loadData reads a four-section data file holding a
 * 16x16 icon sheet, a skin, a banner and a panel. It keeps only the first two, while
 * loadBannerImage and loadPanelImage each reopen the file and skip to their own section. loadIcons
 * builds named 16x16 badges, and loadTheme applies stored theme bytes over the default styles.
 */
package id.wind.buzzme;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.Badge;
import unnamed.PrefStore;
import unnamed.SoundPlayer;
import unnamed.SpriteSheet;
import unnamed.TileAnimation;
import unnamed.Theme;

public final class ResourceLoader {
    static ResourceLoader instance;
    
    private Hashtable iconMap = new Hashtable();
    private SpriteSheet smileys;
    private Image skinImage;
    private TileAnimation iconSheet;
    
    public static ResourceLoader getInstance(){
        return instance;
    }
    
    /**
     * Registers this loader as the shared instance.
     * @param splash
     */
    public ResourceLoader(SplashCanvas splash){
        // Storing this in the static field is what makes getIcon and getInstance work; the splash
        // argument is not kept.
        instance = this;
    }
    
    public static void loadTheme(){
        System.out.println("Load theme");
        Theme.loadStyles();
        byte[] data;
        try {
            // Theme.loadStyles has already run, so with no stored theme bytes the default styles
            // stay in effect.
            if((data = PrefStore.getBytes("theme")) == null)
                return;
            Theme theme = new Theme();
            theme.load(new ByteArrayInputStream(data));
        } catch (IOException e){
            e.printStackTrace();
        }
    }
    
    public final void loadSmileys(){
        System.out.println("Load Smiley");
        try {
            InputStream in = openResource("smiley", "/smileys");
            smileys = new SpriteSheet();
            smileys.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void loadIcons() {
        System.out.println("Load icons");
        try {
            InputStream in = openResource("icons", "/icons");
            DataInputStream d = new DataInputStream(in);
            // read image data
            int len = d.readInt();
            // Icon file layout: an int byte count, that many image bytes, an int tag count, then
            // one UTF tag per frame, where the n-th tag names the n-th 16x16 frame.
            byte[] imageData = new byte[len];
            d.readFully(imageData);
            Image image = Image.createImage(imageData,0,len);
            String tag;
            Badge tv;
            // read sequence
            int i = 0;
            for(int cnt = d.readInt(); i < cnt; i++){
                tag = d.readUTF();
                // A repeated tag reuses its Badge and moves it to the later frame: tags a, b, a
                // leave a on frame 2.
                if((tv = (Badge)iconMap.get(tag)) != null)
                    tv.setFrame(image, i, 16, 16);
                else
                    tv = new Badge(image, i, 16, 16);
                iconMap.put(tag, tv);
            }
            d.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public final void loadData(){
        System.out.println("Load data");
        try {
            DataInputStream in = new DataInputStream(openResource("data", "/data"));

            // header: sizes of the four sections
            int[] offset = new int[4];
            for (int i = 0; i < 4; i++) {
                byte[] size = new byte[4];
                in.readFully(size);
                // Each section size is four header bytes converted by SoundPlayer.bytesToInt;
                // loadBannerImage and loadPanelImage repeat the same header read.
                offset[i] = SoundPlayer.bytesToInt(size, 0);
            }
            
            // first section: 16x16 icon sheet
            byte[] data = new byte[offset[0]];
            in.readFully(data);
            iconSheet = new TileAnimation(Image.createImage(data,0,data.length), 16, 16);
            
            // second section: skin
            data = new byte[offset[1]];
            in.readFully(data);
            skinImage = Image.createImage(data,0,data.length);

            in.close();
        } catch(IOException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Open resources. Priority order: local storage then package
     * resource.
     * @param local - file name in local storage
     * @param resource - file name in archive package
     * @return the opened stream
     */
    private InputStream openResource(String local, String resource)
    {
        byte[] data;
        InputStream in;
        // PrefStore bytes under the local name take priority, and a null result falls back to the
        // packaged resource path.
        if((data = PrefStore.getBytes(local)) == null)
            in = getClass().getResourceAsStream(resource);
        else
            in = new ByteArrayInputStream(data);
        return in;
    }
    
    /**
     * Load panel from the fourth data section
     * @return the image, or null on failure
     */
    public final Image loadPanelImage(){
        try {
            DataInputStream in = new DataInputStream(openResource("data", "/data"));
            
            // header: sizes of the four sections
            int[] offset = new int[4];
            for (int i = 0; i < 4; i++) {
                byte[] size = new byte[4];
                in.readFully(size);
                offset[i] = SoundPlayer.bytesToInt(size, 0);
            }
            
            // skip the first three sections
            in.skipBytes(offset[0]+offset[1]+offset[2]);
            byte[] data = new byte[offset[3]];
            in.readFully(data);
            in.close();
            return Image.createImage(data,0,data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Load banner from the third data section
     * 
     * @return the image, or null on failure
     */
    public final Image loadBannerImage(){
        try {
            DataInputStream in = new DataInputStream(openResource("data", "/data"));
            // header: sizes of the four sections
            int[] offset = new int[4];
            for (int i = 0; i < 4; i++) {
                byte[] size = new byte[4];
                in.readFully(size);
                offset[i] = SoundPlayer.bytesToInt(size, 0);
            }
            // skip icon sheet and skin
            in.skipBytes(offset[0]+offset[1]);
            byte[] data = new byte[offset[2]];
            in.readFully(data);
            in.close();
            return Image.createImage(data,0,data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static Badge getIcon(String id){
        return (Badge)instance.iconMap.get(id);
    }
    
    public final SpriteSheet getSmileys(){
        // Smileys load on first request if loadSmileys has not run yet.
        if(smileys == null)
            loadSmileys();
        return smileys;
    }
    
    public final TileAnimation getIconSheet(){
        // iconSheet is set only by loadData, which must have succeeded before this is called.
        return iconSheet.copy();
    }
    
    public final Image getSkinImage(){
        return skinImage;
    }
}
