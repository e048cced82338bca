/*
 * Lays out four setting rows in a two-column table: two on/off labels and two volume pickers, each
 * wrapped in an EnterContainer and shown beside its name. Every widget callback passes its new
 * value to SettingsController.updateFlags in its own argument slot and leaves the other three
 * null. Exactly one row is active at a time. Pointer entry reports the active row through
 * enterContainerEntered, gamepad up and down move it in update, and gamepad left and right go to
 * the active row. Both the back button and gamepad cancel hand the kept screen to the delegate.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.Cursor;
import ru.selvilin.medved.hud.EnterContainer;
import ru.selvilin.medved.hud.VolumePicker;
import ru.selvilin.medved.hud.alignwidgets.ZimButton;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.settings.SettingsController;

/**
 * One row per setting; a change goes straight to SettingsController. The screen it was opened
 * from is kept and handed back on exit.
 */
public class SettingsScreen extends SimpleScreen implements ZimScreen.ParentScreen, EnterContainer.EnterContainerDelegate {

    /**
     * Receives the screen to return to, from the back button and from gamepad cancel alike.
     */
    public interface OptionsScreenDelegate {
        void os_backClicked(ZimScreen screenToRestore);
    }

    /**
     * On/off switch for a boolean setting; a click flips it, as changeState does.
     */
    public static class SettingsLabel extends Label {

        public interface SettingsLabelCallback {
            void onChange(boolean state);
        }

        private boolean state;
        private SettingsLabelCallback callback;

        public SettingsLabel(boolean state, Skin skin, SettingsLabelCallback callback) {
            super(state ? "ON" : "OFF", skin);
            this.state = state;
            this.callback = callback;
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    changeState();
                }
            });
        }

        /**
         * The text is updated before the callback runs, and the callback is called without a null
         * check, so every label needs one.
         */
        public void changeState() {
            state = !state;
            setText(state ? "ON" : "OFF");
            callback.onChange(state);
        }
    }

    /**
     * The screen that was shown before this one; it is handed back on exit and disposed by
     * disposeChildren.
     */
    private ZimScreen screenToRestore;
    private OptionsScreenDelegate delegate;
    private Table table;
    private EnterContainer[] rows;
    /**
     * Index into rows; update keeps it within 0 to rows.length - 1.
     */
    private int activeRow;

    public SettingsScreen(Batch batch, Game game, ZimScreen screenToRestore, OptionsScreenDelegate delegate) {
        super(batch, game);
        this.screenToRestore = screenToRestore;
        this.delegate = delegate;
        Skin skin = ResourceManager.getHudSkin();

        SettingsLabel particles = new SettingsLabel(SettingsController.isParticlesEnabled(), skin,
                new SettingsLabel.SettingsLabelCallback() {
                    @Override
                    public void onChange(boolean state) {
                        // The four slots are particles, lights, music volume and sounds volume,
                        // matching the four callbacks in order.
                        SettingsController.updateFlags(state, null, null, null);
                    }
                });
        SettingsLabel lights = new SettingsLabel(SettingsController.isLightsEnabled(), skin,
                new SettingsLabel.SettingsLabelCallback() {
                    @Override
                    public void onChange(boolean state) {
                        SettingsController.updateFlags(null, state, null, null);
                    }
                });
        VolumePicker music = new VolumePicker(skin, SettingsController.getMusicVolume(),
                new VolumePicker.VolumePickerCallback() {
                    @Override
                    public void onChange(int volume) {
                        SettingsController.updateFlags(null, null, volume, null);
                    }
                });
        VolumePicker sounds = new VolumePicker(skin, SettingsController.getSoundsVolume(),
                new VolumePicker.VolumePickerCallback() {
                    @Override
                    public void onChange(int volume) {
                        SettingsController.updateFlags(null, null, null, volume);
                    }
                });

        // names[i] is shown beside rows[i], so both arrays must keep the same order and length.
        String[] names = {"PARTICLES", "LIGHTS", "MUSIC", "SOUNDS"};
        // Each integer is the row's index in rows and comes back through enterContainerEntered, so
        // it must match the row's position.
        rows = new EnterContainer[] {
                new EnterContainer(particles, skin, 0, this),
                new EnterContainer(lights, skin, 1, this),
                new EnterContainer(music, skin, 2, this),
                new EnterContainer(sounds, skin, 3, this)};

        table = new Table();
        table.setFillParent(true);
        // Transform must be on for the table's scale, set in resize, to apply to its children when
        // drawn.
        table.setTransform(true);
        for (int i = 0; i < rows.length; i++) {
            table.add(new Label(names[i], skin)).left().pad(10);
            table.add(rows[i]).left().pad(10).row();
        }
        stage.addActor(table);
        // activeRow is already 0, so this turns row 0 off and back on, leaving it as the single
        // active row.
        setActiveRow(0);

        ZimButton backButton = new ZimButton(skin, "backButton");
        backButton.setRelativePosition(0, 1, Align.topLeft);
        backButton.setDisplacement(10, -10);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.os_backClicked(screenToRestore);
            }
        });
        stage.addActor(backButton);
    }

    @Override
    public void show() {
        super.show();
        // The stage's cursor actor is added only on non-Android platforms when mobile input is not
        // forced.
        if (Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput)
            stage.addActor(Cursor.getInstance());
    }

    /**
     * The stage is freed here, because MainClass never disposes this screen.
     */
    @Override
    public void hide() {
        super.hide();
        stage.dispose();
    }

    private void setActiveRow(int rowIndex) {
        // The old row is turned off before the new one is turned on, so only one row is active
        // even when the index does not change.
        rows[activeRow].setActive(false);
        activeRow = rowIndex;
        rows[activeRow].setActive(true);
    }

    @Override
    public void enterContainerEntered(int rowIndex) {
        setActiveRow(rowIndex);
    }

    @Override
    public void update(float dt) {
        InputController input = InputController.instance;
        // Does not return, so the rest of the input checks and stage.act still run in this frame.
        if (input.isGamepadCancelJustPressed()) {
            delegate.os_backClicked(screenToRestore);
        }
        // The bounds stop at the ends instead of wrapping: up on row 0 and down on row 3 do
        // nothing.
        if (input.isGamepadJustUpMoved() && activeRow > 0) setActiveRow(activeRow - 1);
        if (input.isGamepadJustDownMoved() && activeRow < rows.length - 1) setActiveRow(activeRow + 1);
        if (input.isGamepadJustLeftMoved()) rows[activeRow].switchLeft();
        if (input.isGamepadJustRightMoved()) rows[activeRow].switchRight();
        super.update(dt);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Scales the rows about the screen centre.
        table.setOrigin(width * .5f, height * .5f);
        // The scale factor is applied about the origin set above; for example, an 800x600 window
        // gives an origin of (400, 300).
        table.setScale(MainClass.scaleFactor);
    }

    @Override
    public void disposeChildren() {
        // Frees the kept screen, since it is not shown again once this one is left through this
        // path.
        screenToRestore.dispose();
    }
}
