package unnamed;

public final class Dispatcher {
    private ToggleHandler handler;

    ObjectList queue;

    public Dispatcher(ToggleHandler handler) {
        queue = new ObjectList();
        this.handler = handler;
    }

    /**
     * The button is tied to this group first, so its setSelected can clear the other members.
     */
    public final void dispatch(ToggleButton button) {
        button.owner = this;
        handler.register(button);
        queue.add(button);
    }
}
