/*
 * Holds a public mutable count that starts at zero.
 */
package unnamed;

public final class Counter{
	public int count=0;
	public Counter(){
		int[] desc = new int[] { 3, 3, 3, 3 };
	}
}
