package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

/**
 * Screen made of one stage on a ScreenViewport, which also gets the input while it is shown.
 */
public class SimpleScreen extends ZimScreen {

    protected ZimStage stage;

    public SimpleScreen(Batch batch, Game game) {
        super(batch, game);
        // The stage draws with the shared batch, which it doesn't own.
        stage = new ZimStage(new ScreenViewport(new OrthographicCamera()), batch);
    }

    @Override
    public void show() {
        super.show();
        // Set on every show, since a kept screen comes back after another one took the input.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        super.hide();
        // With no processor, a hidden screen's stage gets no events.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void update(float dt) {
        stage.act(dt);
    }

    @Override
    public void draw() {
        // Cleared to opaque black every frame before the stage draws.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // A ScreenViewport maps one unit to one pixel, so the stage must get every new size.
        stage.resize(width, height);
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
    }
}
