/*
 * Shows a message with a single OK command in the bar menu; OK pops this screen, and any other
 * command reaching onCommand goes to the optional listener. The data slot lets a caller attach any
 * object to the alert.
 */
package unnamed;

public final class AlertScreen extends BottomBar implements ChatOwner {
  private ChatOwner listener;

  private static Tab OK_CMD = new Tab("CONF_BACK", Strings.get("ok"));

  private Object data;

  public final Object getData() {
    return data;
  }

  public final void setData(Object data) {
    this.data = data;
  }

  public AlertScreen(Badge badge, String title, String message) {
    super(badge, title);
    container.addLabel(message);
    menu.setListener(this);
    menu.addItem(OK_CMD);
  }

  public final void setListener(ChatOwner listener) {
    this.listener = listener;
  }

  public final void onCommand(Tab tab) {
    if ("CONF_BACK".equals(tab.id)) {
      MainCanvas.popScreen();
      return;
    }
    if (listener != null) {
      listener.onCommand(tab);
    }
  }
}
