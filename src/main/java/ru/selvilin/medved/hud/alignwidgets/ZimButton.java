/*
 * Wraps a skin-styled Button in ZimWidget so it is placed and scaled relative to the screen on
 * resize.
 */
package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class ZimButton extends ZimWidget {
    public ZimButton(Skin skin, String style) {
        super(new Button(skin, style));
    }
}
