// Stand-in for the cocos2d-android engine (no drawing): a layer filled with one colour.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer {
    public CCColorLayer(ccColor4B color) {
        this(color, CCDirector.sharedDirector().winSize().width, CCDirector.sharedDirector().winSize().height);
    }

    protected CCColorLayer(ccColor4B color, float width, float height) {
        setColor(ccColor3B.ccc3(color.r, color.g, color.b));
        setOpacity(color.a);
        contentSize = CGSize.make(width, height);
    }

    public static CCColorLayer node(ccColor4B color, float width, float height) {
        return new CCColorLayer(color, width, height);
    }
}
