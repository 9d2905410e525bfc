/*
 * The single method an overlay implements to receive each key press together with its game action.
 */
package unnamed;

/**
 * A widget shown over the current screen (alerts, bottom bars, pickers). MainCanvas keeps the
 * screen below on its stack and paints it first.
 */
public interface KeyHandler {
	boolean handleKey(int keyCode, int gameAction);
}
