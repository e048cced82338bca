/*
 * Runs the main menu as five tab stages plus a tab-bar stage. Only the selected tab's stage acts,
 * draws and gets input; the tab bar is always active and drawn on top. A click on the bar, or
 * gamepad left and right, swaps which stage sits first in the InputMultiplexer that show installs.
 * The tab stages share one viewport and batch, are held in the private enum Stages, and are
 * resized and disposed together. Back and level-start requests go to a
 * PlayStage.MenuScreenDelegate.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimScreen;
import ru.selvilin.medved.screens.ZimStage;

public class MenuScreen extends ZimScreen {
    private PlayStage.MenuScreenDelegate delegate;

    private ZimStage tabStage;

    private Table stageButtons;
    private ButtonGroup<TextButton> tabGroup;

    /**
     * The selected tab; it starts as Play and stays non-null after construction.
     */
    private Stages curStage;

    public MenuScreen(Batch batch, Game game, final PlayStage.MenuScreenDelegate delegate) {
        super(batch, game);

        this.delegate = delegate;

        ScreenViewport viewport = new ScreenViewport(new OrthographicCamera());
        Skin skin = ResourceManager.getHudSkin();

        // Stages keeps its stages in enum constants, which are shared, so building another
        // MenuScreen replaces the stages any earlier one sees.
        Stages.Char.setStage(new CharStage(viewport, batch, skin));
        Stages.Perk.setStage(new PerkStage(viewport, batch, skin));
        Stages.Weapon.setStage(new WeaponStage(viewport, batch, skin));
        Stages.Wear.setStage(new WearStage(viewport, batch, skin));
        Stages.Play.setStage(new PlayStage(viewport, batch, skin, delegate));


        // One listener serves every tab button and reads the target tab from the clicked button's
        // user object.
        ClickListener tabButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Stages curStage = (Stages) event.getListenerActor().getUserObject();
                tabClicked(curStage);
            }
        };

        tabStage = new ZimStage(viewport, batch);
        stageButtons = new Table();
        stageButtons.setTransform(true);
        float cellHeight = 70f;
        tabGroup = new ButtonGroup<TextButton>();
        stageButtons.setFillParent(true);
        stageButtons.bottom();
        TextButton charButton = new TextButton("CHAR", skin, "toggletab");
        charButton.setUserObject(Stages.Char);
        stageButtons.add(charButton).expandX().fillX().height(cellHeight);
        TextButton perksButton = new TextButton("PERKS", skin, "toggletab");
        perksButton.setUserObject(Stages.Perk);
        stageButtons.add(perksButton).expandX().fillX().height(cellHeight);
        TextButton weaponsButton = new TextButton("GUNS", skin, "toggletab");
        weaponsButton.setUserObject(Stages.Weapon);
        stageButtons.add(weaponsButton).expandX().fillX().height(cellHeight);
        TextButton customizeButton = new TextButton("WEAR", skin, "toggletab");
        customizeButton.setUserObject(Stages.Wear);
        stageButtons.add(customizeButton).expandX().fillX().height(cellHeight);
        TextButton playButton = new TextButton("PLAY", skin, "toggletab");
        playButton.setUserObject(Stages.Play);
        stageButtons.add(playButton).expandX().fillX().height(cellHeight);
        tabStage.addActor(stageButtons);
        // The group is filled in table order CHAR, PERKS, GUNS, WEAR, PLAY; gamepad navigation
        // follows this order, not the enum's declaration order.
        for (Actor button:stageButtons.getChildren()) {
            button.addListener(tabButtonListener);
            tabGroup.add((TextButton)button);
        }

        ZimButton backButton = new ZimButton(skin,"backButton");
        backButton.setRelativePosition(0,1,Align.topLeft);
        backButton.setDisplacement(10,-10);
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_backClicked();
            }
        });
        tabStage.addActor(backButton);


        curStage = Stages.Play;
        // ButtonGroup.setChecked picks the button by its text, which matches the PLAY tab to
        // curStage.
        tabGroup.setChecked("PLAY");

        // The shared cursor is added to the tab bar only when input is not mobile.
        if (Gdx.app.getType()!= Application.ApplicationType.Android && !SuperClass.forceMobileInput) tabStage.addActor(Cursor.getInstance());
    }

    private void setCurStage(Stages stage) {
        curStage = stage;
        // Relies on show having installed an InputMultiplexer: slot 0 holds the active tab stage
        // and slot 1 the tab bar.
        InputMultiplexer im = (InputMultiplexer)Gdx.input.getInputProcessor();
        im.getProcessors().set(0, curStage.stage);
    }

    private void tabClicked(Stages stage) {
        // Clicking the tab that is already current, or a button with no tab, does nothing.
        if (stage!=null && stage!=curStage) setCurStage(stage);
    }

    @Override
    public void show() {
        super.show();
        // The active tab comes before tabStage, so it sees each input event first.
        InputMultiplexer im = new InputMultiplexer(curStage.stage, tabStage);
        Gdx.input.setInputProcessor(im);
    }

    @Override
    public void hide() {
        super.hide();
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Stages.resizeAll(width, height);
        tabStage.resize(width, height);
        // The table transform stretches the bar vertically, and each label's font is widened by
        // the same factor so the text keeps its proportions.
        stageButtons.setScaleY(MainClass.scaleFactor);
        SnapshotArray<Actor> buttons = stageButtons.getChildren();
        for (Actor button:buttons) {
            TextButton b = (TextButton)button;
            b.getLabel().setFontScaleX(MainClass.scaleFactor);
        }
    }

    @Override
    public void update(float delta) {
        if (InputController.instance.isGamepadCancelJustPressed()) {
            delegate.ms_backClicked();
        }

        // Right is tested after left, so if both fire in one frame the right move wins. With PLAY
        // checked (index 4), left gives 3 and selects WEAR, and right gives 5, which is not below
        // the size 5, so nothing happens.
        Integer indexToClick = null;
         if (InputController.instance.isGamepadJustLeftMoved()) {
             int index = tabGroup.getCheckedIndex()-1;
             if (index>=0) indexToClick = index;
         }
        if (InputController.instance.isGamepadJustRightMoved()) {
            int index = tabGroup.getCheckedIndex()+1;
            if (index<tabGroup.getButtons().size) indexToClick = index;
        }
        if (indexToClick!=null) {
            TextButton button = tabGroup.getButtons().get(indexToClick);
            // Checking a button does not fire its click listener, so the tab is switched directly
            // below.
            button.setChecked(true);
            Stages curStage = (Stages)button.getUserObject();
            tabClicked(curStage);
        }

        // Tabs that are not shown do not act, so they stay frozen until selected again.
        curStage.stage.act(delta);
        tabStage.act(delta);
    }

    @Override
    public void draw() {
        Gdx.gl.glClearColor(0f,0f,0f,1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        curStage.stage.draw();

        tabStage.draw();
    }

    @Override
    public void dispose() {
        super.dispose();
        // After this the enum's stages are null, so a later resize or update on any MenuScreen
        // would fail.
        Stages.disposeAll();
        tabStage.dispose();
        tabStage = null;
        stageButtons = null;
    }

    private enum Stages {
        Char, Perk, Weapon, Play, Wear;
        /**
         * Cached copy of values(), so each loop does not allocate a new array.
         */
        private static Stages[] values = Stages.values();
        public ZimStage stage;

        public void setStage(ZimStage stage) {
            this.stage = stage;
        }

        public static void resizeAll(int width, int height) {
            for (Stages stage:values) stage.stage.resize(width, height);
        }

        public static void disposeAll() {
            for (Stages stage:values) {
                stage.stage.dispose();
                stage.setStage(null);
            }
        }
    }
}
