// Stand-in for the maker's MFP SDK (not available here): written from the app's callers; plays the MFP device plainly.
package jp.co.dalvolor.sdk;

/** Result callback of a print or scan request: a(result), 0 for success. */
public interface a_2 {
	void a(int result);
}
