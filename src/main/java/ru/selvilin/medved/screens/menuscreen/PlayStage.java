/*
 * Level selection tab: four buttons in a centred table, each passing a level number from 0 to 3 to
 * MenuScreenDelegate.ms_startClicked. The boss button is always shown. While
 * SuperClass.bossEnabled is false it is disabled and left out of the ButtonGroup, so gamepad up,
 * down and Enter only cycle the other three. resize scales the table about the screen centre.
 */
package ru.selvilin.medved.screens.menuscreen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.ZimStage;

public class PlayStage extends ZimStage {
    private ButtonGroup<TextButton> menuGroup;

    private Table table;

    public PlayStage(Viewport viewport, Batch batch, Skin skin,
                     final MenuScreenDelegate delegate) {
        super(viewport, batch);

        TextButton startLab = new TextButton("LAB LEVEL", skin);
        startLab.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_startClicked(0);
            }
        });

        TextButton startStreet = new TextButton("STREET LEVEL", skin);
        startStreet.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_startClicked(1);
            }
        });

        TextButton startMassacre = new TextButton("MASSACRE", skin);
        startMassacre.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_startClicked(2);
            }
        });

        TextButton startBoss = new TextButton("BOSS", skin);
        if (!SuperClass.bossEnabled) {
            // Touchable.disabled keeps input from reaching the button, and setDisabled marks it as
            // disabled.
            startBoss.setTouchable(Touchable.disabled);
            startBoss.setDisabled(true);
        }
        startBoss.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                delegate.ms_startClicked(3);
            }
        });

        menuGroup = new ButtonGroup<TextButton>(startLab, startStreet, startMassacre);

        if (SuperClass.bossEnabled) menuGroup.add(startBoss);

        // One button starts checked, so navigation and Enter always have a target.
        menuGroup.getButtons().get(0).setChecked(true);

        table = new Table();
        table.defaults().width(300).pad(10);
        table.center().setFillParent(true);
        table.add(startLab).row();
        table.add(startStreet).row();
        table.add(startMassacre).row();
        table.add(startBoss);
        table.setTransform(true);
        addActor(table);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (InputController.instance.isGamepadJustUpMoved()) {
            // Movement stops at the first and last group entry and does not wrap.
            int index = menuGroup.getCheckedIndex();
            if (index>0) menuGroup.getButtons().get(index-1).setChecked(true);
        }
        if (InputController.instance.isGamepadJustDownMoved()) {
            int index = menuGroup.getCheckedIndex();
            // With three group buttons and MASSACRE checked (index 2), 2 is not below 2, so down
            // does nothing.
            if (index<menuGroup.getButtons().size-1) menuGroup.getButtons().get(index+1).setChecked(true);
        }
        if (InputController.instance.isGamepadEnterJustPressed()) {
            ZimUtils.clickButton(menuGroup.getChecked());
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Transform is on, so the scale is applied about the screen centre set as the origin.
        table.setOrigin(width*.5f, height*.5f);
        table.setScale(MainClass.scaleFactor);
    }

    /**
     * Implemented by the menu's owner; level is 0 for lab, 1 street, 2 massacre and 3 boss, as set
     * by the buttons above.
     */
    public interface MenuScreenDelegate {
        void ms_backClicked();
        void ms_startClicked(int level);
    }
}
