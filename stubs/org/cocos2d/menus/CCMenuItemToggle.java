// Stand-in for the cocos2d-android engine (no drawing): a menu entry that steps through its items
// when activated, before calling the selector.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItemToggle extends CCMenuItem {
    private final CCMenuItem[] items;
    private int selectedIndex;

    protected CCMenuItemToggle(CCNode target, String selector, CCMenuItem... items) {
        super(target, selector);
        this.items = items;
        setSelectedIndex(0);
    }

    public static CCMenuItemToggle item(CCNode target, String selector, CCMenuItem... items) {
        return new CCMenuItemToggle(target, selector, items);
    }

    public int selectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        contentSize = items[index].getContentSize();
    }

    @Override
    public void activate() {
        if (isEnabled()) setSelectedIndex((selectedIndex + 1) % items.length);
        super.activate();
    }

    @Override
    public String toString() {
        return items[selectedIndex].toString();
    }
}
