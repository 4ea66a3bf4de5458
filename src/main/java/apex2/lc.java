package apex2;

import apex5.tb;

/*
 *  interface for sharing the same variables among classes.
 * 
 */

public interface lc {
	
	// Variables shared between all classes
	public  tb SHARED = new tb();
	
}
