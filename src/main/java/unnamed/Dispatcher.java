/*
 * Registers toggle buttons as one group: each dispatched button joins the container and the queue
 * that ToggleButton.setSelected scans.
 */
package unnamed;

public final class Dispatcher {
    private ScrollContainer handler;

    ObjectList queue;

    public Dispatcher(ScrollContainer handler) {
        queue = new ObjectList();
        this.handler = handler;
    }

    public final void dispatch(ToggleButton button) {
        button.owner = this;
        handler.add(button);
        queue.add(button);
    }
}
