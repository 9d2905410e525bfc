/*
 * Shows a help page fetched over HTTP from the chat server's domain. A loading screen covers the
 * wait; when the page arrives its text is added and this screen is pushed, while a failure returns
 * to the login screen with an alert. Back also returns to the parent.
 */
package unnamed;

import id.wind.buzzme.XmppClient;

public final class HelpScreen extends DialogScreen implements ChatOwner {
  private LoginScreen parent;
  public HelpScreen(LoginScreen parent) {
    super("Help", true);
    this.parent = parent;
    menu.scrollBar.setListener(this);
    menu.scrollBar.setRightCommand(CommandMenu.BACK_CMD);
    MainCanvas.pushScreen(new LoadingScreen());
    // The help page arrives in handleStanza, a failure in update.
    new HttpPageLoader("http://" + XmppClient.domain + ":9090/plugins/buzz/page?page=help&appg=" + 1, this);
  }

  public final void handleStanza(XmlNode node) {
    menu.addLabel(node.getText());
    MainCanvas.pushScreen(this);
  }

  public final void update() {
    MainCanvas.pushScreen(parent);
    MainCanvas.pushScreen(new AlertScreen(null, "Help", "Error mengakses jaringan internet, kunjungi http://help.example"));
  }

  public final void onCommand(Tab tab) {
    MainCanvas.pushScreen(parent);
  }
}
