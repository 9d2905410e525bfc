/*
 * Keeps named stacks of resources in one static table that every caller shares. A stack is created
 * by the first push to its name and stays in the table afterwards. Every other method treats an
 * unknown name as an empty stack.
 */
package unnamed;

import java.util.Hashtable;

public final class StackCache {

	private static Hashtable stacks = new Hashtable();

	


	/**
	 * Needs at least two entries. It removes the top two and returns the one that was second from
	 * the top, so a stack A, B, C returns B and leaves A. With one entry, nothing is removed and
	 * null is returned.
	 */
	public static Resource pop(String stackname) {
          Resource r = null;
          ObjectList stack = (ObjectList) stacks.get(stackname);
          if (stack != null) {
              if ( stack.size() > 1) {
                 r = (Resource) stack.get(stack.size()-2);
                 stack.removeAt( stack.size() - 1 );
                 stack.removeAt( stack.size() - 1 );
                 
              }
          } 
      	
          return r;
    	
	}

	/**
	 * Removes up to count entries from the top and returns the last one removed, so a stack A, B,
	 * C with count 2 returns B and leaves A. An unknown or empty stack, or a count of zero or
	 * less, gives null. For an empty stack, its size is printed.
	 */
	public static Resource popMany(String stackname, int count) {
	  Resource r = null;
      ObjectList stack = (ObjectList) stacks.get(stackname);
      if (stack != null && stack.size() > 0) {
          for(int i = 0; i < count;i++ ) {
              if ( stack.size() != 0) {
                  r = (Resource) stack.removeAt( stack.size() - 1 );
              }
          }
      } else {
          Object o = stacks.get( stackname );
          if ( o != null ) {
          	ObjectList v = (ObjectList) o;
          	System.out.println("Tabcheck "+stackname+" "+v.size());
          	for(int k=0;k<v.size();k++)
          		System.out.println("BURL. "+stackname+" : "+v.get(k));
          }
      }
      return r;
    	
	}
	
	/**
	 * Returns the bottom entry without removing it, or null if there is none.
	 */
	public static Resource peekFirst(String stackname, int dummy) {
          Resource r = null;
          ObjectList stack = (ObjectList) stacks.get(stackname);
          if (stack != null) {
              if (0 < stack.size()) {
               r=(Resource) stack.get(0);
               }
          }
          return r;
	}
	
	public static void clear(String stackname) {
          ObjectList stack = (ObjectList) stacks.get(stackname);
          if (stack != null) {
        	  stack.clear();
          }
	}
	
	public static void push(String stackname,Resource r) {
        System.out.println("Put "+stackname+" "+r);

		ObjectList stack = (ObjectList) stacks.get( stackname );
        if ( stack == null ) {
                       stack = new ObjectList();
                       stacks.put( stackname, stack );
            }
            stack.add( r );
	}
	
	public static int size(String stackname) {
		ObjectList stack = (ObjectList) stacks.get( stackname );
		if ( stack != null )
			return stack.size();
		return 0;
	}
	
	/**
	 * Removes up to howOften entries from the top and stops early when the stack is empty.
	 */
	public static void discard(String stackname,int howOften) {
		ObjectList stack = (ObjectList) stacks.get( stackname );
		if ( stack != null ) {
			for(int i = 0; i < howOften;i++ ) {
                if ( stack.size() != 0) {
                	stack.removeAt( stack.size() - 1 );
                } else {
                	return;
                }
            }
		}
	}

	
}
