/*
 * Orders two objects by comparing their hashCode values numerically, so distinct objects with
 * equal hashes compare as equal.
 */
package org.renmenia.util;

import java.util.Comparator;

public class ObjectComparator   implements Comparator{
	      
	 	public int compare(Object o1, Object o2) {
	 
	        int j1 = o1.hashCode();
                    
	        int j2 = o2.hashCode();
                    
	        return Integer.compare(j1, j2);
	    }

}
