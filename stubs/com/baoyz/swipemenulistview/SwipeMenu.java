// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview) in stubs/: a row's menu, as the item
// click listener receives it.
package com.baoyz.swipemenulistview;

/**
 * Empty here; the library's class holds the menu items.
 */
public class SwipeMenu {
}
