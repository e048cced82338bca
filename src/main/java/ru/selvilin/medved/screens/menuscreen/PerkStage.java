/*
 * Placeholder tab that shows one centred label filling the stage; each resize sets the font scale
 * to MainClass.scaleFactor, and dispose drops the label, so resize must not run after it.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.screens.ZimStage;

public class PerkStage extends ZimStage {
    private Label label;

    public PerkStage(Viewport viewport, Batch batch, Skin skin) {
        super(viewport, batch);
        label = new Label("NOTHING TO SHOW FOR NOW", skin);
        label.setFillParent(true);
        label.setAlignment(Align.center);
        addActor(label);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        label.setFontScale(MainClass.scaleFactor);
    }

    @Override
    public void dispose() {
        super.dispose();
        label = null;
    }
}
