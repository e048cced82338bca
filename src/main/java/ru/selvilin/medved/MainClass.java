/*
 * Starts the game: builds the shared batch, physics and services, sets up the cursor and shows the
 * start screen. Each render call advances physics, runs the screen's and the input's fixed updates
 * once per physics step just completed, then the per-frame updates, the screen draw and the status
 * panel, and applies any pending screen change at the end. Screen navigation is done by the
 * delegate methods that screens and input call, and every screen change also resets physics. The
 * static size and scale fields are refreshed in resize before screens get the event. On dispose,
 * the current screen and every registered dispose listener are released along with the shared
 * objects.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.hud.StatusPanel;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.lights.LightController;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.screens.LoadScreen;
import ru.selvilin.medved.screens.SettingsScreen;
import ru.selvilin.medved.screens.StartScreen;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;
import ru.selvilin.medved.screens.menuscreen.PlayStage;
import ru.selvilin.medved.settings.SettingsController;

public class MainClass extends ZimGame implements LoadScreen.LoadScreenDelegate, PlayStage.MenuScreenDelegate,
        InputController.InputControllerDelegate, StartScreen.StartScreenDelegate,
        SettingsScreen.OptionsScreenDelegate, GameScreen.LevelResultDelegate {

    private static MainClass instance;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen height over the reference height, e.g. a 1080-pixel-high window with a reference of
     * 540 gives 2; CameraController multiplies it into its pixels per unit.
     */
    public static float scaleFactor;
    public static float scaleFactorHorizontal;

    private Cursor cursor;
    /**
     * Set in create for WebGL, where render applies the cursor every frame rather than once.
     */
    private boolean updateCursorEveryFrame;

    private PolygonSpriteBatch batch;
    private PhysicExtension physic;
    private Array<Disposable> disposableListeners;
    private StatusPanel statusPanel;

    public MainClass(){

        updateCursorEveryFrame = false;
    }

    @Override
    public void create() {

        super.create();

        // Must be set before anything calls addDisposeListener or removeDisposeListener, which go
        // through it.
        instance = this;

        physic = new PhysicExtension();
        batch = new PolygonSpriteBatch (5000);

        disposableListeners = new Array<>();

        // These three constructors are run for their side effects; the new objects are not kept
        // here.
        new SettingsController();

        new ResourceManager();

        new ShaderController(batch);

        Application.ApplicationType appType = Gdx.app.getType();

        // Outside Android, and unless mobile input is forced, a 1×1 pixmap is turned into the
        // mouse cursor.
        if(!SuperClass.forceMobileInput && appType != Application.ApplicationType.Android){

            Pixmap curPix = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            cursor = Gdx.graphics.newCursor(curPix, 0, 0);
            // The cursor does not need the pixmap after newCursor, so it is freed right away.
            curPix.dispose();

            if(appType == Application.ApplicationType.WebGL) {
                updateCursorEveryFrame = true;
            } else {
                Gdx.graphics.setCursor(cursor);
            }
        }

        InputController.createInstance(this);

        ResourceManager.loadHud();

        statusPanel = new StatusPanel(batch);

        setScreen(new StartScreen(batch, this, this), true);
        changeScreenIfNeeded();
    }

    @Override
    public void render() {

        if(updateCursorEveryFrame){
            Gdx.graphics.setCursor(cursor);
        }

        physic.update();

        ZimScreen screen = (ZimScreen) getScreen();

        // Runs once per physics step finished in this frame, zero times if none, keeping fixed
        // updates in step with the simulation.
        for (int i = 0; i < PhysicExtension.physicJustUpdated; i++) {
            screen.fixedUpdate();
            InputController.instance.fixedUpdate();
        }

        // Input is updated before the screen, so the screen sees this frame's input.
        InputController.instance.update(PhysicExtension.delta);
        screen.update(PhysicExtension.delta);
        screen.draw();

        statusPanel.updateAndDraw(PhysicExtension.delta);

        // Screen switches requested during the frame are applied only here, after drawing.
        changeScreenIfNeeded();
    }
	
	@Override
	public void dispose() {
        super.dispose();

        // The current screen is disposed here by hand; a parent screen first frees its children.
        ZimScreen curScreen = (ZimScreen) getScreen();

        if(curScreen instanceof ZimScreen.ParentScreen){
            ((ZimScreen.ParentScreen) curScreen).disposeChildren();
        }

        curScreen.dispose();

        // Listeners are disposed in the order they were added, and the list is dropped afterwards.
        for(Disposable observer : disposableListeners){
            observer.dispose();
        }

        disposableListeners.clear();
        disposableListeners = null;

        statusPanel.dispose();
        batch.dispose();
        if (cursor != null) cursor.dispose();

        // After this, the static listener methods fail, since they go through the instance.
        instance = null;

        LightController.staticDispose();
	}

    //observers

    public static void addDisposeListener(Disposable observer){
        instance.disposableListeners.add(observer);
    }

    public static void removeDisposeListener(Disposable observer){
        // Removal compares by identity, so only the same object that was added is removed.
        instance.disposableListeners.removeValue(observer, true);
    }

    //
    //overrides
    //

    @Override
    public void setScreen(Screen screen, boolean disposePreviusScreen) {
        super.setScreen(screen, disposePreviusScreen);
        // Physics is reset on every screen change, including opening and closing settings.
        physic.reset();
    }

    @Override
    public void resize(int width, int height) {

        screenWidth = width;
        screenHeight = height;
        scaleFactor = (float) height / SuperClass.referenceHeight;
        scaleFactorHorizontal = (float) width / SuperClass.referenceWidth;

        InputController.instance.resize(width, height);
        statusPanel.resize(width, height);

        // Static sizes and scale factors are set before super.resize, so anything it reaches reads
        // the new values.
        super.resize(width, height);
    }

    //
    //delegate methods implementation
    //

    //start screen

    @Override
    public void ss_startClicked() {
        setScreen(new MenuScreen(batch, this, this), true);
    }

    @Override
    public void ss_settingsClicked() {
        // The current screen is kept (false) and handed to the settings screen, so os_backClicked
        // can return to it.
        setScreen(new SettingsScreen(batch, this, (ZimScreen) getScreen(), this), false);
    }

    //options screen

    @Override
    public void os_backClicked(ZimScreen screenToRestore) {
        setScreen(screenToRestore, false);
    }

    //in game stage

    @Override
    public void ic_exitClicked(){
        setScreen(new MenuScreen(batch, this, this), true);
    }

    @Override
    public void ic_restartClicked(int levelNumber) {
        setScreen(new LoadScreen(batch, this, this, levelNumber), true);
    }

    @Override
    public void ic_settingsClicked() {
        setScreen(new SettingsScreen(batch, this, (ZimScreen) getScreen(), this), false);
    }

    //play screen

    @Override
    public void ms_startClicked(int levelNumber) {
        setScreen(new LoadScreen(batch, this, this, levelNumber), true);
    }

    @Override
    public void ms_backClicked() {
        setScreen(new StartScreen(batch, this, this), true);
    }

    //level results

    @Override
    public void lr_levelFinished(int levelNumber) {

        // Level 2 is the last: finishing it goes to the menu, while finishing level 1 loads level
        // 2.
        if(levelNumber == 2){
            setScreen(new MenuScreen(batch, this, this), true);
        } else {
            setScreen(new LoadScreen(batch, this, this, levelNumber + 1), true);
        }
    }

    @Override
    public void lr_gameOver() {
        setScreen(new MenuScreen(batch, this, this), true);
    }

    //load screen

    @Override
    public void ls_didLoad(int levelNumber) {
        // Once loading is done, the loading screen is replaced by the game screen for that level.
        setScreen(new GameScreen(batch, this, levelNumber, this), true);
    }
}
