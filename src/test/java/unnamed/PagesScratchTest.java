package unnamed;

import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PagesScratchTest {
	@Test
	public void scratch() throws Exception {
		Harness.startServer();
		final TabScreen tabs = Harness.login("demo", "demo");
		Thread.sleep(3000);
		java.lang.reflect.Field list = TabScreen.class.getDeclaredField("tabs");
		list.setAccessible(true);
		ObjectList all = (ObjectList) list.get(tabs);
		for (int i = 0; i < all.size(); i++) {
			MessageView v = (MessageView) all.get(i);
			System.out.println("TAB " + i + " " + v.getText() + " state " + v.state + " " + v.body);
		}
		System.out.println("CUR " + tabs.currentTab().getText());
		Harness.game(Canvas.RIGHT);
		System.out.println("CUR " + tabs.currentTab().getText() + " focused " + tabs.currentTab().body.getFocused());
		Harness.game(Canvas.DOWN);
		System.out.println("CUR " + tabs.currentTab().getText() + " focused " + tabs.currentTab().body.getFocused());
		Harness.fire();
		Thread.sleep(2000);
		System.out.println("CUR " + tabs.currentTab().getText() + " screen " + Harness.screen());
		for (int i = 0; i < all.size(); i++) {
			MessageView v = (MessageView) all.get(i);
			System.out.println("TAB " + i + " " + v.getText() + " state " + v.state + " " + v.body);
		}
	}
}
