/*
 * Builds the app's tab screen with seven sample tabs and shows it as soon as it is constructed.
 * The TabScreen gets this object as its ChatOwner, so tab commands come back to onCommand. Each
 * tab gets an icon from ResourceLoader, which Tester loads before creating this menu, plus the
 * same title and a state. The second tab also gets a caption with no image, and the third is
 * marked new.
 */
package tester;

import id.wind.buzzme.ResourceLoader;

import unnamed.ChatOwner;
import unnamed.MainCanvas;
import unnamed.MessageView;
import unnamed.Tab;
import unnamed.TabScreen;

public final class MainMenu implements ChatOwner {

    private TabScreen tabScreen = new TabScreen(this);
	
	public MainMenu(){
		MessageView widget;
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("home"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("photo"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		widget.setImageAndCaption(null, "Ini statusku lho");
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("book"), "Love love");
		widget.setState(MessageView.STATE_NEW);
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("love"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("write"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("box"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		
		widget=tabScreen.addTab(false);
		widget.frame.setContent(ResourceLoader.getIcon("flag.red"), "Love love");
		widget.setState(MessageView.STATE_COMPLETE);
		
		 // Pushed only after every tab is set up, so the screen appears complete.
		 MainCanvas.pushScreen(tabScreen);
		
	}

	/**
	 * Commands from the tabs are ignored.
	 */
	public final void onCommand(Tab cmd) {
	
	}
}
