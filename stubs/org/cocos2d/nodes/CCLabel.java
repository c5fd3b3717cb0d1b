// Stand-in for the cocos2d-android engine (no drawing): a text node that keeps its text and loads
// its font from the app's assets.
package org.cocos2d.nodes;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCNode {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
    private final CGSize dimensions;
    private final float fontSize;
    private final Typeface typeface;
    private String text;

    protected CCLabel(String text, CGSize dimensions, String fontName, float fontSize) {
        this.dimensions = dimensions;
        this.fontSize = fontSize;
        typeface = font(fontName);
        setString(text);
    }

    public static CCLabel makeLabel(String text, String fontName, float fontSize) {
        return new CCLabel(text, null, fontName, fontSize);
    }

    public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
        return new CCLabel(text, dimensions, fontName, fontSize);
    }

    static Typeface font(String fontName) {
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), fontName);
            fonts.put(fontName, typeface);
        }
        return typeface;
    }

    public void setString(String text) {
        this.text = text;
        // Without given dimensions the box is estimated from the text: half the font size a character.
        contentSize = dimensions != null ? dimensions : CGSize.make(text.length() * fontSize / 2, fontSize);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
