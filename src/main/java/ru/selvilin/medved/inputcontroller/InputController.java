/*
 * Serves as the single input source the game reads each frame, whatever the device. createInstance
 * picks a subclass once and stores it in instance; dispose clears it so that another can be made.
 * HUD callbacks set pending flags, and update turns them into one-frame just-clicked flags for
 * subclasses to report. Restart, exit and settings clicks are forwarded straight to the delegate.
 * Subclasses supply the device reading through the abstract queries, and setCenterActor gives them
 * the camera and the reference actor for aiming.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.hud.HudDelegate;
import ru.selvilin.medved.inputcontroller.gamepad.GamepadInputController;
import ru.selvilin.medved.physic.PhysicUtils;

public abstract class InputController extends InputAdapter implements HudDelegate, PhysicUtils.Resizable, Disposable, PhysicUtils.FixedUpdatable {
    public static InputController instance;
    private InputControllerDelegate delegate;
    protected Camera camera;
    protected Actor centerPoint;
    /**
     * Subtracted from the vertical aim component by DesktopInputController, in world units.
     */
    protected final float heightAimDispacement = 0.35f;
    public boolean gamepadDriven;
    /**
     * Pending flags are set by HUD callbacks; their Just counterparts are true for one update
     * only.
     */
    protected boolean swapWeaponJustClicked = false, swapWeaponClicked=false, reloadWeaponClicked, reloadWeaponJustClicked, dodgeClicked, dodgeJustClicked;
    protected boolean actionClicked, actionJustClicked;

    public interface InputControllerDelegate {
        void ic_restartClicked(int levelNumber);
        void ic_exitClicked();
        void ic_settingsClicked();
    }

    protected InputController() {
        MainClass.addDisposeListener(this);
    }

    /**
     * A second call before dispose throws. Off Android, and unless mobile input is forced, the
     * first connected gamepad is chosen over the keyboard; otherwise the touch stick controller is
     * used. The delegate is set after construction, so subclass constructors must not use it.
     */
    public static InputController createInstance(InputControllerDelegate delegate) {
        if(instance != null)
            throw new RuntimeException("only one instance of an input controller allowed");

        if (Gdx.app.getType() != Application.ApplicationType.Android && !SuperClass.forceMobileInput) {
            Array<Controller> controllers = Controllers.getControllers();
            boolean gamePadDriven = controllers.size > 0;
            instance = gamePadDriven ? new GamepadInputController(controllers.get(0)) : new DesktopInputController();
            instance.gamepadDriven = gamePadDriven;
        } else
            instance = new MobileStickController();

        instance.delegate=delegate;
        return instance;
    }

    /**
     * A non-null actor must already be on a stage, since its stage camera is taken here. Passing
     * null clears both, so subclasses can skip aiming.
     */
    public void setCenterActor(Actor centerViewActor) {
        if(centerViewActor == null) {
            centerPoint = null;
            camera = null;
        } else {
            centerPoint = centerViewActor;
            camera = centerViewActor.getStage().getCamera();
        }
    }

    @Override
    public void dispose() {
        MainClass.removeDisposeListener(this);
        instance = null;
    }

    @Override
    public void fixedUpdate() {

    }

    /**
     * Latches each pending click for exactly one frame: a click between frames makes the flag true
     * on the next update and false on the one after. Several clicks before one update give a
     * single press.
     */
    public void update(float delta) {
        swapWeaponJustClicked = false;
        if(swapWeaponClicked) {
            swapWeaponJustClicked = true;
            swapWeaponClicked = false;
        }

        reloadWeaponJustClicked = false;
        if(reloadWeaponClicked) {
            reloadWeaponJustClicked = true;
            reloadWeaponClicked = false;
        }

        dodgeJustClicked = false;
        if(dodgeClicked) {
            dodgeJustClicked = true;
            dodgeClicked = false;
        }

        actionJustClicked = false;
        if(actionClicked) {
            actionJustClicked = true;
            actionClicked = false;
        }
    }

    @Override
    public void resize(int w, int h) {

    }

    /**
     * These menu-navigation queries report no input unless a subclass overrides them.
     */
    public boolean isGamepadEnterJustPressed() {
        return false;
    }
    public boolean isGamepadCancelJustPressed() {
        return false;
    }
    public boolean isGamepadJustUpMoved() {
        return false;
    }
    public boolean isGamepadJustDownMoved() {
        return false;
    }
    public boolean isGamepadJustLeftMoved() {
        return false;
    }
    public boolean isGamepadJustRightMoved() {
        return false;
    }
    public boolean isGamepadStartJustPressed() {
        return false;
    }


    @Override
    public void swapWeaponClicked() {
        swapWeaponClicked=true;
    }

    @Override
    public void reloadClicked() {
        reloadWeaponClicked = true;
    }

    /**
     * Requires a non-null delegate, as passed to createInstance.
     */
    @Override
    public void exitClicked() {
        delegate.ic_exitClicked();
    }

    @Override
    public void restartClicked(int levelNumber) {
        delegate.ic_restartClicked(levelNumber);
    }

    @Override
    public void dodgeClicked() {
        dodgeClicked = true;
    }

    @Override
    public void actionClicked() {
        actionClicked = true;
    }

    @Override
    public void settingsClicked() {
        delegate.ic_settingsClicked();
    }

    /**
     * These queries take a caller-owned vector and fill it rather than returning a new one.
     */
    public abstract boolean getCursorWorldPos(Vector2 out);
    public abstract boolean isShootPressed();
    public abstract Vector2 getAimingDirection(Vector2 out);
    public abstract Vector2 getMovingDirection(Vector2 out);
    public abstract boolean isActionJustPressed();
    public abstract boolean isDodgeJustPressed();


    public abstract boolean isJustWeaponSwapped();
    public abstract boolean isJustWeaponReload();
    public abstract boolean getCursorScreenPos(Vector2 out);
}
