// Stand-in for the com.roughike:bottom-bar library, which no registry serves (see README).
package com.roughike.bottombar;

/**
 * Stand-in for com.roughike:bottom-bar's OnTabSelectListener (the library is not served by any
 * registry). Only what the app calls.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
