/*
 * Builds the on-screen action-button hint and draws it by hand. The icon is picked once, at
 * construction, from the hud skin based on the platform, the input mode and whether the hint is
 * highlighted. HintsLayer pools these hints by type, so init only moves the icon and resizes the
 * actor.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class ActionHint extends Hint {

    private HintsLayer.HintType hintType;
    private Widget widget;

    /**
     * Passing true picks the variant whose skin name ends in _p and makes the hint belong to the
     * ActionP pool instead of Action.
     */
    public ActionHint(boolean hightlighted) {
        hintType = hightlighted ? HintsLayer.HintType.ActionP : HintsLayer.HintType.Action;
        Skin skin = ResourceManager.getHudSkin();
        // Android, or forced mobile input on any platform, gets the mobile icons. Elsewhere
        // gamepadDriven is read only here, so a pooled hint keeps the gamepad or keyboard icon
        // that applied when it was built.
        if (Gdx.app.getType() == Application.ApplicationType.Android || SuperClass.forceMobileInput) {
            if (hightlighted) widget = new Image(skin, "action_mobile_p");
            else {
                widget = new Image(skin, "action_mobile");
                // Only the plain mobile icon is tappable; tapping it triggers the action. The hint
                // itself takes the tap, since the icon is drawn by hand and is not on the stage.
                addListener(new ClickListener(){@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { InputController.instance.actionClicked();return true;}});
            }
        } else {
            if (InputController.instance.gamepadDriven)
                widget = new Image(skin, hightlighted ? "action_gamepad_p" : "action_gamepad");
            else {
                widget = new Image(skin, hightlighted ? "action_keyboard_p" : "action_keyboard");
            }
        }
        widget.setScale(GameStage.SCREEN_TO_WORLD);
    }

    @Override
    public void init(float posX, float posY, Object userData) {
        widget.setPosition(posX,posY);
        // Bounds use the scaled size so touches hit the drawn icon; for example, a 100-wide image
        // at a scale of 0.01 gives a width of 1.
        setBounds(posX, posY, widget.getWidth() * widget.getScaleX(), widget.getHeight() * widget.getScaleY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        widget.draw(batch,parentAlpha);
    }

    @Override
    public HintsLayer.HintType getType() {
        return hintType;
    }
}
