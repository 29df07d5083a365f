// Stand-in for ActionBar-PullToRefresh (not served by any registry): the code only declares a
// field of this type and calls none of its members.
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * A plain class here; the library's is a FrameLayout.
 */
public class PullToRefreshLayout {
}
