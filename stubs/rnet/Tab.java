// Stand-in for rnet.Tab of the tunnel library (native, not served): the route the app picks for a
// flow; an empty Tab keeps the default route.
package rnet;

public final class Tab {
}
