/*
 * Shows the skin's "weapon" image, centred, on a menu tab stage that uses the viewport and batch
 * passed in.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.hud.alignwidgets.ZimImage;
import ru.selvilin.medved.screens.ZimStage;

public class WeaponStage extends ZimStage {
    public WeaponStage(Viewport viewport, Batch batch, Skin skin) {
        super(viewport, batch);

        ZimImage hero = new ZimImage(skin,"weapon");
        hero.setRelativePosition(.5f,.5f,Align.center);
        addActor(hero);
    }
}
