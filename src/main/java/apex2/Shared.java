package apex2;

import apex5.AppletHolder;

/*
 *  interface for sharing the same variables among classes.
 * 
 */

public interface Shared {
	
	// Variables shared between all classes
	public  AppletHolder SHARED = new AppletHolder();
	
}
