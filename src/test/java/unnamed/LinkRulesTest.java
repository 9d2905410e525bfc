package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules under J10 and J11: how a burl is parsed (Resource) and how a tab's page history goes back (StackCache). */
public class LinkRulesTest {
	@Test
	public void parsesBurlsAndGoesBackInTheHistory() {
		Resource r = new Resource("n:room:join#room:a%db%k1#pass:true");
		assertEquals(1, r.size());
		assertEquals("room", r.segment(0));
		assertEquals("join", r.segment(1));
		assertNull(r.segment(2));
		assertEquals("a:b#1", r.getParam("room"));
		assertEquals("true", r.getParam("pass"));
		assertEquals(0, new Resource("f:native:chat").size());
		assertEquals(2, new Resource("p:news#pg:2").size());
		assertEquals(2, new Resource("x:y").size());
		assertNull(new Resource("p:x").getParam("y"));
		// Back drops the current page and returns the one before, which the reply pushes again
		StackCache.push("tab", new Resource("p:a"));
		StackCache.push("tab", new Resource("p:b"));
		StackCache.push("tab", new Resource("p:c"));
		assertEquals("p:b", StackCache.pop("tab").toString());
		assertEquals(1, StackCache.size("tab"));
		assertNull(StackCache.pop("tab"));
		// a server's back instruction (osub bck 1) pops the current page and one more, and reloads that one
		StackCache.push("tab", new Resource("p:b"));
		assertEquals("p:a", StackCache.popMany("tab", 2).toString());
		assertNull(StackCache.popMany("tab", 1));
		assertEquals(0, StackCache.size("tab"));
	}
}
