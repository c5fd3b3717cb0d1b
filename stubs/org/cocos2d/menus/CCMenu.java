// Stand-in for the cocos2d-android engine (no drawing): holds menu items and turns a touch that
// starts and ends on the same visible, enabled item into its activation.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
    private CCMenuItem selectedItem;

    public static CCMenu menu(CCMenuItem... items) {
        CCMenu menu = new CCMenu();
        for (CCMenuItem item : items) menu.addChild(item);
        return menu;
    }

    public boolean ccTouchBegan(MotionEvent event) {
        selectedItem = itemForTouch(event);
        return selectedItem != null;
    }

    public void ccTouchEnded(MotionEvent event) {
        CCMenuItem item = selectedItem;
        selectedItem = null;
        if (item != null && item == itemForTouch(event)) item.activate();
    }

    public void ccTouchCancelled(MotionEvent event) {
        selectedItem = null;
    }

    /** The first shown, enabled item in z order whose box (content size times scale, centred on its
     *  position in the scene) holds the touch. */
    private CCMenuItem itemForTouch(MotionEvent event) {
        CGPoint touch = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        for (CCNode child : getChildren()) {
            if (!(child instanceof CCMenuItem) || !((CCMenuItem) child).isEnabled() || !isShown(child)) continue;
            CGPoint at = scenePosition(child);
            float halfWidth = Math.abs(child.getContentSize().width * child.getScaleX()) / 2;
            float halfHeight = Math.abs(child.getContentSize().height * child.getScaleY()) / 2;
            if (Math.abs(touch.x - at.x) <= halfWidth && Math.abs(touch.y - at.y) <= halfHeight) return (CCMenuItem) child;
        }
        return null;
    }

    public static boolean isShown(CCNode node) {
        for (; node != null; node = node.getParent()) if (!node.getVisible()) return false;
        return true;
    }

    public static CGPoint scenePosition(CCNode node) {
        CGPoint at = CGPoint.ccp(0, 0);
        for (; node != null; node = node.getParent()) at = CGPoint.ccpAdd(at, node.getPosition());
        return at;
    }
}
