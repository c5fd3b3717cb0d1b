// Stand-in for the cocos2d-android engine (no drawing): the game's surface. It hands each touch to
// the running scene: a visible menu under the finger takes it first, else every touch-enabled layer.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCGLSurfaceView extends View {
    /** The menu that took the touch in progress, if any. */
    private CCMenu menu;

    public CCGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCNode scene = CCDirector.sharedDirector().getRunningScene();
        if (scene == null) return false;
        List<CCNode> nodes = new ArrayList<CCNode>();
        collect(scene, nodes);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            menu = null;
            // Front-most first: later in drawing order means on top.
            for (int i = nodes.size() - 1; i >= 0 && menu == null; i--) {
                CCNode node = nodes.get(i);
                if (node instanceof CCMenu && CCMenu.isShown(node) && ((CCMenu) node).ccTouchBegan(event)) menu = (CCMenu) node;
            }
        } else if (menu != null) {
            if (action == MotionEvent.ACTION_UP) menu.ccTouchEnded(event);
            if (action == MotionEvent.ACTION_CANCEL) menu.ccTouchCancelled(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) menu = null;
            return true;
        }
        if (menu != null) return true;
        for (CCNode node : nodes) {
            if (!(node instanceof CCLayer) || !((CCLayer) node).isTouchEnabled()) continue;
            CCLayer layer = (CCLayer) node;
            if (action == MotionEvent.ACTION_DOWN) layer.ccTouchesBegan(event);
            if (action == MotionEvent.ACTION_MOVE) layer.ccTouchesMoved(event);
            if (action == MotionEvent.ACTION_UP) layer.ccTouchesEnded(event);
        }
        return true;
    }

    /** The subtree in drawing order: a node before its children, children in z order. */
    private static void collect(CCNode node, List<CCNode> nodes) {
        nodes.add(node);
        for (CCNode child : node.getChildren()) collect(child, nodes);
    }
}
