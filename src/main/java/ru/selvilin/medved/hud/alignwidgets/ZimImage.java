/*
 * Wraps an Image, built from a skin drawable or a texture, in ZimWidget so it is placed and scaled
 * relative to the screen on resize.
 */
package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class ZimImage extends ZimWidget {
    public ZimImage(Skin skin, String drawable) {
        super(new Image(skin, drawable));
    }

    public ZimImage(Texture texture) {
        super(new Image(texture));
    }
}
