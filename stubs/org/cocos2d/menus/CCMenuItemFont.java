// Stand-in for the cocos2d-android engine (no drawing): a menu entry shown as text.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;

public class CCMenuItemFont extends CCMenuItem {
    /**
     * Null and 0 until set, unlike cocos2d, which starts with a default font name and size.
     */
    private static String fontName;
    private static int fontSize;
    private final CCLabel label;

    protected CCMenuItemFont(String value, CCNode target, String selector) {
        super(target, selector);
        label = CCLabel.makeLabel(value, fontName, fontSize);
        contentSize = label.getContentSize();
    }

    public static void setFontName(String name) {
        fontName = name;
    }

    public static void setFontSize(int size) {
        fontSize = size;
    }

    public static CCMenuItemFont item(String value, CCNode target, String selector) {
        return new CCMenuItemFont(value, target, selector);
    }

    @Override
    public String toString() {
        return label.getString();
    }
}
