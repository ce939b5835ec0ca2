/*
 * Stand-in for the swipe-menu list library, which no reachable registry serves; written from this
 * app's calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one list row. SwipeMenuListView calls it once for every row view it builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
