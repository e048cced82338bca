/*
 * Runs one level. The constructor builds the game stage, which loads the terrain and, through a
 * callback, has game assets loaded; it then builds the HUD from values that stage reports back in
 * a result object. fixedUpdate and update advance the game stage only while not paused, but the
 * HUD always acts, so the pause UI keeps responding. Level-finished and game-over events are
 * forwarded to the result delegate. dispose frees both stages and the game assets, and detaches
 * input.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import ru.selvilin.medved.EventController;
import ru.selvilin.medved.HelperDrawer;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.terrain.Terrain;

public class GameScreen extends ZimScreen implements
        HudStage.PauseDelegate,
        EventController.EventControllerDelegate {

    public interface LevelResultDelegate {
        void lr_levelFinished(int levelNumber);
        void lr_gameOver();
    }

    private GameStage gameStage;
    private HudStage hudStage;
    private LevelResultDelegate delegate;
    private boolean pausedFlag;
    private HelperDrawer helperDrawer;

    public GameScreen(PolygonSpriteBatch polygonSpriteBatch, Game game, int levelNumber, LevelResultDelegate delegate) {
        super(polygonSpriteBatch, game);

        // GameStage's constructor fills this object (hero, rain flag, start weapon). It is read
        // right after that, which is why the HUD is built after the game stage.
        GameStage.GameStageResult gameStageResult = new GameStage.GameStageResult();

        gameStage = new GameStage(
                polygonSpriteBatch,
                gameStageResult,
                levelNumber,
                this,
                new GameStage.TerrainDataLoadedCallback() {
                    @Override
                    public void loaded(Terrain.TerrainData data) {
                        // Boss assets are requested only when the terrain has a boss position, and
                        // enemy assets only when the enemy set is non-empty.
                        ResourceManager.loadGameAssets(data.bossPosition!=null,data.enemiesSet.size>0);
                    }
                }
        );

        // centerPoint is the hero actor that GameStage put into the result object.
        InputController.instance.setCenterActor(gameStageResult.centerPoint);
        hudStage = new HudStage(polygonSpriteBatch, this, levelNumber, gameStageResult.rain, gameStageResult.startWeapon);

        // start is called only after both stages exist.
        gameStage.start();
        hudStage.start();

        MusicManager.playMusic();
        helperDrawer = new HelperDrawer();

        this.delegate = delegate;

        pausedFlag = false;
        // Asks the JVM for a collection now, after level loading has allocated heavily.
        System.gc();
    }

    @Override
    public void show() {
        super.show();
        // The multiplexer offers each event to the game stage first, then the HUD, then the input
        // controller; a processor that returns true stops the later ones.
        InputMultiplexer im = new InputMultiplexer(gameStage, hudStage, InputController.instance);
        Gdx.input.setInputProcessor(im);
        hudStage.show();
    }

    @Override
    public void dispose() {
        super.dispose();
        gameStage.dispose();
        hudStage.dispose();
        // Game assets are unloaded only after both stages that use them are disposed.
        ResourceManager.unloadGameAssets();
        gameStage=null;
        hudStage=null;
        // Clearing the hero reference and the input processor stops the disposed stages from
        // receiving further input.
        InputController.instance.setCenterActor(null);
        Gdx.input.setInputProcessor(null);
        helperDrawer.dispose();
        delegate = null;
    }

    @Override
    public void fixedUpdate() {
        if (!pausedFlag)
            gameStage.fixedUpdate();
    }

    @Override
    public void update(float dt) {
        if (!pausedFlag)
            gameStage.act(dt);
        hudStage.act(dt);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameStage.draw();
        hudStage.draw();
        // Uses the game camera's combined matrix, so the helper draws in world units over the
        // finished frame.
        helperDrawer.draw(gameStage.getCamera().combined);
    }

    @Override
    public void setPause(boolean enable) {
        pausedFlag = enable;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        gameStage.resize(width, height);
        hudStage.resize(width, height);
    }

    @Override
    public void ec_levelFinished(int levelNumber) {
        delegate.lr_levelFinished(levelNumber);
    }

    @Override
    public void ec_gameOver() {
        // The game-over timer outlives a level left through the pause menu.
        if (delegate != null) delegate.lr_gameOver();
    }
}
