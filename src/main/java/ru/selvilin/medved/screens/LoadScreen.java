/*
 * Shows a logo centered on a black screen for one frame, then calls the delegate with the level
 * number it was built with. show builds a fresh stage each time it runs, resize keeps that stage's
 * viewport in step, and hide disposes it, so draw and resize depend on show having run first. The
 * nested stage owns the logo texture and frees it together with its actors.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.hud.alignwidgets.ZimImage;

public class LoadScreen extends ZimScreen {

    public interface LoadScreenDelegate {
        void ls_didLoad(int levelNumber);
    }

    private LoadScreenDelegate delegate;
    private int levelNumber;
    private LoadStage stage;
    /**
     * Set by the first update and never cleared, so each later update calls the delegate again for
     * as long as this screen stays active.
     */
    private boolean loadedFlag = false;

    private static class LoadStage extends ZimStage{

        private Texture texture;

        public LoadStage(Viewport viewport, Batch spriteBatch){
            super(viewport,spriteBatch);
            // The texture belongs to this stage and is freed in its dispose. Linear filtering
            // keeps the logo smooth when it is drawn scaled.
            texture = new Texture(Gdx.files.internal("logo.png"));
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            ZimImage logoImage = new ZimImage(texture);
            logoImage.setRelativePosition(0.5f,0.5f,Align.center);
            addActor(logoImage);
        }

        @Override
        public void dispose(){
            super.dispose();
            // super.dispose runs first and disposes the actor tree, including the image that draws
            // this texture; the texture is freed after that.
            texture.dispose();
        }

    }

    public LoadScreen(Batch spriteBatch, Game game, LoadScreenDelegate delegate, int levelNumber) {
        super(spriteBatch, game);
        this.delegate=delegate;
        this.levelNumber=levelNumber;
    }

    @Override
    public void show() {
        super.show();
        // ScreenViewport maps one world unit to one pixel, so the logo keeps its pixel size on any
        // screen.
        Viewport viewport = new ScreenViewport(new OrthographicCamera());
        stage = new LoadStage(viewport,batch);
    }

    @Override
    public void update(float dt) {
        // The first frame only shows the logo; loading starts on the next one.
        if(loadedFlag)
            delegate.ls_didLoad(levelNumber);
        else
            loadedFlag = true;
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        stage.resize(width,height);
    }

    @Override
    public void hide() {
        super.hide();
        // The stage is freed on hide rather than in dispose; a later show builds a new one.
        stage.dispose();
    }

}
