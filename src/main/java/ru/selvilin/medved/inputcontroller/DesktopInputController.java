/*
 * Turns keyboard and mouse state into the controller's queries. update, called once per frame,
 * rebuilds the movement vector from WASD or the arrow keys. While a camera is set, it also
 * unprojects the cursor into world space and derives the aiming vector from the centre actor. The
 * getters copy these cached values. Shooting follows touchDown and touchUp, and the one-shot
 * actions combine just-pressed keys with the HUD flags latched by the base class.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class DesktopInputController extends InputController {

    private Vector2 movingDirection, cursorScreenPos, aimingDirection, cursorWorldPos;
    private boolean shootPressedFlag;
    private Vector3 cachedVector;

    protected DesktopInputController() {
        shootPressedFlag = false;
        movingDirection = new Vector2();
        cursorScreenPos = new Vector2();
        aimingDirection = new Vector2();
        cursorWorldPos = new Vector2();
        cachedVector = new Vector3();
    }

    @Override
    public void update(float delta) {
        // The base update must run first so the HUD just-clicked flags are current for this frame.
        super.update(delta);
        movingDirection.setZero();

        // Each axis ends as -1, 0 or 1. Opposite keys cancel and diagonals are not normalised, so
        // W plus D gives (1, 1).
        if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT))
            movingDirection.x -= 1f;
        if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT))
            movingDirection.x += 1f;
        if (Gdx.input.isKeyPressed(Input.Keys.W) || Gdx.input.isKeyPressed(Input.Keys.DPAD_UP))
            movingDirection.y += 1f;
        if (Gdx.input.isKeyPressed(Input.Keys.S) || Gdx.input.isKeyPressed(Input.Keys.DPAD_DOWN))
            movingDirection.y -= 1f;

        cursorScreenPos.set(Gdx.input.getX(), Gdx.input.getY());

        cachedVector.set(cursorScreenPos, 0);
        // Without a centre actor, the world position and aim keep their last values.
        if (camera != null) {
            camera.unproject(cachedVector);
            cursorWorldPos.set(cachedVector.x, cachedVector.y);
            aimingDirection.set(cursorWorldPos.x - centerPoint.getX(),
                    cursorWorldPos.y - centerPoint.getY() - heightAimDispacement);
        }

    }

    @Override
    public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        shootPressedFlag = true;
        return true;
    }

    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        shootPressedFlag = false;
        return true;
   }

    @Override
    public boolean isShootPressed() {
        return shootPressedFlag;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        out.set(aimingDirection);
        return out;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        return out.set(movingDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        // Input y grows downward, so it is flipped: a height of 720 and an input y of 700 give 20.
        out.set(cursorScreenPos.x, Gdx.graphics.getHeight() - cursorScreenPos.y);
        return true;
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return Gdx.input.isKeyJustPressed(Input.Keys.Q) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_0) || swapWeaponJustClicked;
    }

    @Override
    public boolean isActionJustPressed() {
        return Gdx.input.isKeyJustPressed(Input.Keys.E) || actionJustClicked;
    }

    @Override
    public boolean isDodgeJustPressed() {
        return Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || dodgeJustClicked;
    }

    @Override
    public boolean isJustWeaponReload() {
        return Gdx.input.isKeyJustPressed(Input.Keys.R) || Gdx.input.isKeyJustPressed(Input.Keys.CONTROL_RIGHT) || reloadWeaponJustClicked;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(cursorWorldPos);
        return true;
    }

}
