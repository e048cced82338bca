/*
 * Builds the main menu. A START button with the version label under it sits centered, and a
 * settings button sits in the bottom-right corner; each button reports clicks to a delegate. A
 * gamepad enter press, polled in update, also counts as start. show adds the shared cursor except
 * on Android or when mobile input is forced. resize scales both tables by a global factor around
 * origins chosen to keep each one anchored.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.inputcontroller.InputController;

public class StartScreen extends SimpleScreen {

    public interface StartScreenDelegate {
        void ss_startClicked();
        void ss_settingsClicked();
    }

    private Table menuTable;
    private Table cornerTable;
    private StartScreenDelegate delegate;

    public StartScreen(Batch batch, Game game, StartScreenDelegate delegate) {
        super(batch, game);
        this.delegate = delegate;

        Skin hudSkin = ResourceManager.getHudSkin();

        menuTable = new Table();

        TextButton startButton = new TextButton("START", hudSkin);
        // Drawn in the skin's checked style, which marks it as the selected entry.
        startButton.setChecked(true);

        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This is the captured constructor parameter, which shadows the field; both refer
                // to the same object.
                delegate.ss_startClicked();
            }
        });

        Label versionLabel = new Label(SuperClass.VERSION_NUMBER, hudSkin);
        versionLabel.setFontScale(0.3f);

        menuTable.setFillParent(true);
        menuTable.add(startButton);
        menuTable.row();
        // Puts 100 units of space between the button and the small version text below it.
        menuTable.add(versionLabel).padTop(100f);
        // Without transform enabled, the scale set in resize would not affect how the children are
        // drawn.
        menuTable.setTransform(true);
        stage.addActor(menuTable);

        cornerTable = new Table();
        Button settingsButton = new Button(hudSkin, "optionsButton");
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ss_settingsClicked();
            }
        });
        cornerTable.setFillParent(true);
        cornerTable.add(settingsButton);
        // The table fills the stage but holds its single button at the bottom-right.
        cornerTable.right().bottom();
        cornerTable.setTransform(true);
        stage.addActor(cornerTable);

    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // A gamepad enter press takes the same path as clicking START.
        if (InputController.instance.isGamepadEnterJustPressed()) {
            delegate.ss_startClicked();
        }
    }

    @Override
    public void show() {
        super.show();
        if(Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput)
            stage.addActor(Cursor.getInstance());
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Scaling happens around the origin. For a 1280x720 screen the menu origin is (640, 360),
        // so a scale of 2 grows the menu outward from the center. The corner origin (1280, 0)
        // keeps the settings button pinned to the bottom-right.
        menuTable.setOrigin(width*0.5f, height*0.5f);
        cornerTable.setOrigin(width, 0);
        menuTable.setScale(MainClass.scaleFactor);
        cornerTable.setScale(MainClass.scaleFactor);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Dropping the table references after the stage is disposed lets them be collected.
        menuTable=null;
        cornerTable=null;
    }
}
