/*
 * Exercises StackCache's per-tab page stack. pop removes the top page and the one under it,
 * returning the latter. popMany removes several pages and returns the last one removed. Both
 * return null when too few pages remain.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** How a tab's page history goes back (StackCache). */
public class LinkRulesTest {
	@Test
	public void goesBackInTheHistory() {
		// Back drops the current page and returns the one before, which the reply pushes again
		StackCache.push("tab", new Resource("p:a"));
		StackCache.push("tab", new Resource("p:b"));
		StackCache.push("tab", new Resource("p:c"));
		assertEquals("p:b", StackCache.pop("tab").toString());
		assertEquals(1, StackCache.size("tab"));
		// With only one page left, pop returns null and keeps it, which is why a is still there
		// for popMany below.
		assertNull(StackCache.pop("tab"));
		// a server's back instruction (osub bck 1) pops the current page and one more, and reloads that one
		StackCache.push("tab", new Resource("p:b"));
		// The stack is a, b. Both are removed and a, the last one removed, is returned, leaving
		// the stack empty.
		assertEquals("p:a", StackCache.popMany("tab", 2).toString());
		assertNull(StackCache.popMany("tab", 1));
		assertEquals(0, StackCache.size("tab"));
	}
}
