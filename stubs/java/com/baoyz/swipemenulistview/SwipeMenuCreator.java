// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (library not available here).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
