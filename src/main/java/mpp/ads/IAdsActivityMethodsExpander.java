/*
 * Lifecycle hooks of the ad frame's host, which must also be an Activity.
 */
package mpp.ads;

public interface IAdsActivityMethodsExpander {

	void onPause();
	void onResume();
	
}
