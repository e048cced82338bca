/*
 * Builds the in-game overlay: health and ammo readouts, optional rain, a pause button that opens a
 * pause menu, and touch buttons plus two sticks when the app is on Android or mobile input is
 * forced. Touch and click handlers pass player actions to the shared InputController instance,
 * used as a HudDelegate. Pausing is reported through the PauseDelegate given by the owner. Each
 * frame, act polls the gamepad to toggle pause and to move one checked entry through the pause
 * menu. resize centres and scales that menu and lays out the health bar before the ammo readout.
 */
package ru.selvilin.medved.screens.gamescreen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.hero.Weapon;
import ru.selvilin.medved.hud.BulletsHUD;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.hud.HudDelegate;
import ru.selvilin.medved.hud.Rain;
import ru.selvilin.medved.hud.Stick;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.inputcontroller.MobileStickController;
import ru.selvilin.medved.screens.ZimStage;

public class HudStage extends ZimStage {
    private Skin skin;
    private Healthbar healthBar;
    private BulletsHUD bullets;

    /**
     * Full-screen wrapper around the pause menu table; its visibility is the pause state this HUD
     * reports, and it is null after dispose.
     */
    private Container<Table> pauseContainer;
    private ZimButton pauseButton;
    /**
     * Holds the pause entries in the order RESUME, RESTART, SETTINGS, MENU, with one checked at a
     * time for gamepad navigation.
     */
    private ButtonGroup<TextButton> pauseGroup;

    public HudStage(Batch batch, final PauseDelegate pauseDelegate, final int levelNumber, boolean showRain, Weapon weapon) {
        super(new ScreenViewport(new OrthographicCamera()), batch);
        cachedVector = new Vector2();

        // The global input controller also serves as the HUD delegate, so every button below
        // reports to it rather than to the caller.
        final HudDelegate hudDelegate = InputController.instance;

        skin = ResourceManager.getHudSkin();

        healthBar = new Healthbar(skin.getAtlas());
        addActor(healthBar);
        bullets = new BulletsHUD(skin, weapon);
        addActor(bullets);

        // The same test is repeated at the end of the constructor to decide whether the sticks are
        // added.
        if (SuperClass.forceMobileInput || Gdx.app.getType()== Application.ApplicationType.Android) {
            ZimButton swapWeaponButton = new ZimButton(skin, "swapWeaponButton");
            swapWeaponButton.setRelativePosition(.5f,0,Align.bottomRight);
            swapWeaponButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    hudDelegate.swapWeaponClicked();
                    return true;
                }
            });
            addActor(swapWeaponButton);

            ZimButton reloadButton = new ZimButton(skin, "reloadWeaponButton");
            reloadButton.setRelativePosition(.5f,0,Align.bottomLeft);
            reloadButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    hudDelegate.reloadClicked();
                    return true;
                }
            });
            addActor(reloadButton);

            ZimButton dodgeButton = new ZimButton(skin, "dodgeButton");
            dodgeButton.setRelativePosition(1,0,Align.bottomRight);
            dodgeButton.setDisplacement(0,200);
            dodgeButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    hudDelegate.dodgeClicked();
                    return true;
                }
            });
            addActor(dodgeButton);
        }



        pauseButton = new ZimButton(skin, "pauseButton");
        pauseButton.setRelativePosition(1,1,Align.topRight);
        pauseButton.setDisplacement(-10,-10);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Visibility flips first and the delegate then gets the new value, so this one
                // button both opens and closes the menu and the pause state follows it.
                pauseContainer.setVisible(!pauseContainer.isVisible());
                pauseDelegate.setPause(pauseContainer.isVisible());
            }
        });
        addActor(pauseButton);

        if (showRain) addActor(new Rain());

        float padding = 2;


        Table table = new Table(skin);
        Label label = new Label("PAUSE", skin);
        label.setFontScale(.5f);
        table.add(label).padBottom(20f);
        table.row();

        TextButton resumeButton = new TextButton("RESUME", skin);
        resumeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Resume clears both the pause state and the menu, the same result as a second
                // press of the pause button.
                pauseDelegate.setPause(false);
                pauseContainer.setVisible(false);
            }
        });
        table.add(resumeButton).pad(padding).width(200f);
        table.row();

        TextButton restartButton = new TextButton("RESTART", skin);
        restartButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Restart, settings and menu only notify the delegate and leave pause state and
                // menu visibility unchanged.
                hudDelegate.restartClicked(levelNumber);
            }
        });
        table.add(restartButton).pad(padding).width(200f);
        table.row();

        TextButton settingsButton = new TextButton("SETTINGS", skin);
        settingsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hudDelegate.settingsClicked();
            }
        });
        table.add(settingsButton).pad(padding).width(200f);
        table.row();

        TextButton menuButton = new TextButton("MENU", skin);
        menuButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hudDelegate.exitClicked();
            }
        });
        table.add(menuButton).pad(padding, padding, 22f, padding).width(200f);

        table.setBackground("windowpause");

        pauseContainer = new Container<Table>(table);
        pauseContainer.setFillParent(true);
        // The container is transformed so that the scale set in resize takes effect; the inner
        // table is not transformed itself and is scaled along with the container.
        pauseContainer.setTransform(true);
        pauseContainer.setVisible(false);
        addActor(pauseContainer);

        table.align(Align.bottom);
        table.setTransform(false);

        pauseGroup = new ButtonGroup<TextButton>(resumeButton, restartButton, settingsButton, menuButton);
        // RESUME starts checked, so gamepad navigation and Enter always have a target.
        pauseGroup.getButtons().get(0).setChecked(true);

        if (SuperClass.forceMobileInput ||  Gdx.app.getType()== Application.ApplicationType.Android) {
            // With mobile input on, InputController.instance must be a MobileStickController, or
            // this cast throws ClassCastException.
            MobileStickController controller = (MobileStickController)InputController.instance;
            Stick moveStick = new Stick(Align.left, controller.getMoveStickDelegate(), "moveStick", "moveStickPressed");
            addActor(moveStick);
            Stick aimStick = new Stick(Align.right, controller.getAimStickDelegate(),"aimstick","aimstick_pressed");
            addActor(aimStick);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Gamepad Start hands the pause button's underlying Button to ZimUtils.clickButton instead
        // of toggling pauseContainer here.
        if (InputController.instance.isGamepadStartJustPressed()) {
            ZimUtils.clickButton((Button)pauseButton.getActorWidget());
        }
        // Up and down move the check by one and stop at the ends without wrapping: with MENU
        // checked (index 3), down gives 4, which is not below the size 4, so it is ignored.
        if (pauseContainer.isVisible()) {
            InputController ic = InputController.instance;
            if (ic.isGamepadJustDownMoved()) {
                int index = pauseGroup.getCheckedIndex()+1;
                if (index<pauseGroup.getButtons().size) pauseGroup.getButtons().get(index).setChecked(true);
            }
            if (ic.isGamepadJustUpMoved()) {
                int index = pauseGroup.getCheckedIndex()-1;
                if (index>=0) pauseGroup.getButtons().get(index).setChecked(true);

            }
            if (ic.isGamepadEnterJustPressed()) {
                ZimUtils.clickButton(pauseGroup.getChecked());
            }
        }
    }

    public void show() {
        // Cursor is one shared actor; adding it here takes it out of whatever group held it, such
        // as another screen's stage.
        addActor(Cursor.getInstance());
    }

    @Override
    public void dispose() {
        super.dispose();
        // After this, act and resize must not be called, since both use pauseContainer.
        skin = null;
        pauseContainer = null;
    }

    @Override
    public void resize(int screenWidth, int screenHeight) {
        super.resize(screenWidth, screenHeight);
        // The container fills the stage, so an origin at the screen centre makes the menu scale
        // about the middle.
        pauseContainer.setOrigin(screenWidth * .5f, screenHeight * .5f);
        pauseContainer.setScale(MainClass.scaleFactor);

        // The value returned by healthBar.reset is passed to bullets.reset, so the health bar must
        // be laid out first.
        float barRightSide = healthBar.reset(screenWidth, screenHeight);
        bullets.reset(barRightSide, screenWidth, screenHeight);
    }

    /**
     * Receives the new pause state each time the pause button or RESUME changes it.
     */
    public interface PauseDelegate {
        void setPause(boolean active);
    }
}
