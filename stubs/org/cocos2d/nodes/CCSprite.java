// Stand-in for the cocos2d-android engine (no drawing): an image node. The image is read from the
// app's assets for its size; a missing file fails as a missing texture would.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
    private static final Map<String, CGSize> sizes = new HashMap<String, CGSize>();
    private final String file;

    protected CCSprite(String file) {
        this.file = file;
        contentSize = imageSize(file);
    }

    public static CCSprite sprite(String file) {
        return new CCSprite(file);
    }

    static CGSize imageSize(String file) {
        CGSize size = sizes.get(file);
        if (size == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(file);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                throw new RuntimeException("Cannot load texture " + file, e);
            }
            size = CGSize.make(options.outWidth, options.outHeight);
            sizes.put(file, size);
        }
        return size;
    }

    /** The image file name. */
    @Override
    public String toString() {
        return file;
    }
}
