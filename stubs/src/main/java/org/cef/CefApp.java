// Stand-in for JCEF's CefApp: the browser runtime's state.
package org.cef;

public class CefApp {
    private static CefAppState state = CefAppState.NONE;

    public static CefAppState getState() { return state; }

    /** Host: sets the state a run or test plays (e.g. INITIALIZATION_FAILED). */
    public static void setState(CefAppState newState) { state = newState; }

    public enum CefAppState { NONE, NEW, INITIALIZING, INITIALIZED, INITIALIZATION_FAILED, SHUTTING_DOWN, TERMINATED }
}
