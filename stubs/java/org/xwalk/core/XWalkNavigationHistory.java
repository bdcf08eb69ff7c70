// Stand-in for the Crosswalk web runtime: the history of the urls an XWalkView loaded.
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each url given to load in a list with a cursor, and dropping the forward entries on each
 * new load; navigate only moves the cursor and replays the load callbacks for that url, where
 * Crosswalk's runtime really navigates the page.
 */
public class XWalkNavigationHistory {
    public enum Direction { BACKWARD, FORWARD }

    private final XWalkView view;
    private final List<String> urls = new ArrayList<>();
    private int index = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    void add(String url) {
        urls.subList(index + 1, urls.size()).clear();
        urls.add(url);
        index++;
    }

    String current() {
        return index < 0 ? null : urls.get(index);
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean canGoForward() {
        return index < urls.size() - 1;
    }

    public void navigate(Direction direction, int steps) {
        int i = index + (direction == Direction.BACKWARD ? -steps : steps);
        if (i < 0 || i >= urls.size()) return;
        index = i;
        view.show(current());
    }
}
