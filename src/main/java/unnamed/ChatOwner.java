package unnamed;

/*
 * Receives the commands chosen from a menu
 */
public interface ChatOwner {
	/**
	 * Gets the chosen command. Implementers branch on its id or compare it with shared commands.
	 */
	void onCommand(Tab cmd);
}
