// Stand-in for the cocos2d-android engine (no drawing): a menu entry shown as an image from assets.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
    private CCSprite normalImage, selectedImage;

    protected CCMenuItemImage(CCSprite normal, CCSprite selected, Object target, String selector) {
        super(target, selector);
        setNormalImage(normal);
        setSelectedImage(selected);
    }

    public static CCMenuItemImage item(String normal, String selected) {
        return item(normal, selected, null, null);
    }

    public static CCMenuItemImage item(String normal, String selected, CCNode target, String selector) {
        return new CCMenuItemImage(CCSprite.sprite(normal), CCSprite.sprite(selected), target, selector);
    }

    public static CCMenuItemImage item(String normal, String selected, String disabled, CCNode target, String selector) {
        // The disabled image is loaded but not kept, unlike cocos2d, which shows it while the item
        // is disabled.
        CCSprite.sprite(disabled);
        return item(normal, selected, target, selector);
    }

    public void setNormalImage(CCSprite image) {
        normalImage = image;
        contentSize = image.getContentSize();
    }

    public CCSprite getNormalImage() {
        return normalImage;
    }

    public void setSelectedImage(CCSprite image) {
        selectedImage = image;
    }

    @Override
    public String toString() {
        return normalImage.toString();
    }
}
