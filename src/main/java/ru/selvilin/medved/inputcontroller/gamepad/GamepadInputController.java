/*
 * Implements the game's `InputController` from one gamepad. Each `update` first polls the button,
 * axis and D-pad edge wrappers. When a camera is set, it then reads the left stick as movement and
 * the right stick as aim, and places a world cursor offset from `centerPoint`. It smooths that
 * cursor through `Smoother` and projects it to screen space. `fixedUpdate` pulls the smoothed
 * cursor toward the real one at a fixed rate. The menu navigation queries combine stick edges with
 * D-pad edges, and movement prefers the D-pad over the stick.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import ru.selvilin.medved.Smoother;
import ru.selvilin.medved.inputcontroller.InputController;

public class GamepadInputController extends InputController {

    /**
     * Squared dead-zone radius (0.25), so comparing against `len2` ignores any stick deflection
     * shorter than 0.5 without taking a square root.
     */
    private final float sqrMovePosition = 0.5f * 0.5f;

    private Controller controller;
    private DPadWrapper dpadWrapper;

    private JustPressedWrapper enterButtonWrapper;
    private JustPressedWrapper cancelButtonWrapper;
    private JustPressedWrapper startButtonWrapper;

    private JustPressedWrapper reloadButtonWrapper;
    private JustPressedWrapper swapWeaponButtonWrapper;
    private JustPressedWrapper lbButtonWrapper;
    private JustPressedWrapper rbButtonWrapper;

    private JustMovedWrapper upDownMoveWrapper;
    private JustMovedWrapper rightLeftMoveWrapper;


    private Smoother smoother;
    private Vector3 cachedVector3;
    private Vector2 cachedVector;
    private Vector2 movingDirection;
    private Vector2 aimDirection;

    private Vector2 worldCursorRealPos;
    private Vector2 worldCursorSmoothedPos;
    private Vector2 screenCursorPosition;
    /**
     * Distance in world units from the center point at which a fully deflected right stick places
     * the cursor.
     */
    private final float aimRadius = 4f;

    /**
     * Only ever set to true, the first time the right stick leaves the dead zone; until then the
     * cursor follows its real position without smoothing.
     */
    private boolean cursorActivated = false;

    public GamepadInputController(Controller controller){
        super();

        cachedVector = Vector2.Zero.cpy();
        cachedVector3 = new Vector3();

        movingDirection = new Vector2();
        aimDirection = new Vector2(1, 0);

        worldCursorRealPos = new Vector2();
        worldCursorSmoothedPos = new Vector2();

        screenCursorPosition = new Vector2();

        this.controller = controller;
        this.dpadWrapper = new DPadWrapper();
        this.smoother = new Smoother(0, 0);
        // Button indices passed to `Controller.getButton`; axis indices 0 and 1 are also read
        // directly for movement in `update`.
        this.enterButtonWrapper = new JustPressedWrapper(0);
        this.cancelButtonWrapper = new JustPressedWrapper(1);
        this.startButtonWrapper = new JustPressedWrapper(7);
        this.upDownMoveWrapper = new JustMovedWrapper(0);
        this.rightLeftMoveWrapper = new JustMovedWrapper(1);
        this.reloadButtonWrapper = new JustPressedWrapper(2);
        this.swapWeaponButtonWrapper = new JustPressedWrapper(3);
        this.lbButtonWrapper = new JustPressedWrapper(4);
        this.rbButtonWrapper = new JustPressedWrapper(5);
    }

    //fixed update controls
    @Override
    public void fixedUpdate() {
        // smooth the cursor toward its real position
        if(camera != null) {
            // Each fixed step closes 30% of the remaining gap; a gap of 1.0 becomes 0.7, then
            // 0.49.
            worldCursorSmoothedPos.lerp(worldCursorRealPos, 0.3f);
            smoother.setValue(worldCursorSmoothedPos.x, worldCursorSmoothedPos.y);
        }
    }

    @Override
    public void update(float delta){
        super.update(delta);

        // The wrappers must be polled here, once per frame, so the justPressed/justMoved getters
        // below report this frame's edges.
        enterButtonWrapper.update(controller);
        cancelButtonWrapper.update(controller);
        startButtonWrapper.update(controller);

        reloadButtonWrapper.update(controller);
        swapWeaponButtonWrapper.update(controller);
        lbButtonWrapper.update(controller);
        rbButtonWrapper.update(controller);

        upDownMoveWrapper.update(controller);
        rightLeftMoveWrapper.update(controller);
        dpadWrapper.update(controller);

        if(camera != null) {
            // Axis 1 becomes x and negated axis 0 becomes y: axes (0.2, 0.6) give (0.6, -0.2),
            // whose `len2` of 0.40 passes the dead zone.
            final float movingDirX = controller.getAxis(1);
            final float movingDirY = controller.getAxis(0);
            movingDirection.set(movingDirX, -movingDirY);
            if (movingDirection.len2() < sqrMovePosition) {
                movingDirection.set(Vector2.Zero);
            }

            final float aimDirX = controller.getAxis(3);
            final float aimDirY = controller.getAxis(2);
            cachedVector.set(aimDirX, -aimDirY);
            if (cachedVector.len2() < sqrMovePosition) {
                // Inside the dead zone the offset is the stored unit aim direction, unscaled, and
                // `aimDirection` is kept unchanged.
                cachedVector.set(aimDirection);
            } else {
                cursorActivated = true;
                // Full deflection of length 1 becomes an offset of length 4; `aimDirection` keeps
                // only the normalized heading.
                cachedVector.scl(aimRadius);
                aimDirection.set(cachedVector).nor();
            }
            // The cursor sits at the aim offset from the center point, raised by the aim height.
            worldCursorRealPos.set(centerPoint.getX(), centerPoint.getY() + heightAimDispacement).add(cachedVector);
            // Before the first aim, the smoothed position and the smoother are snapped to the real
            // position so no lag appears.
            if(!cursorActivated){
                worldCursorSmoothedPos.set(worldCursorRealPos);
                smoother.reset(worldCursorRealPos.x, worldCursorRealPos.y);
            }

            // The smoothed world position is projected by the camera; `screenCursorPosition`
            // therefore changes only while a camera is set.
            smoother.update(delta);
            cachedVector3.set(smoother.getX(), smoother.getY(), 0);
            camera.project(cachedVector3);
            screenCursorPosition.set(cachedVector3.x, cachedVector3.y);
        }
    }

    @Override
    public boolean isShootPressed() {
        // Axis 4 counts as shooting when deflected more than 0.3 in either sign.
        return Math.abs(controller.getAxis(4)) > 0.3f;
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return swapWeaponButtonWrapper.justPressed;
    }

    @Override
    public boolean isJustWeaponReload() {
        return reloadButtonWrapper.justPressed;
    }

    @Override
    public boolean isDodgeJustPressed(){
        return cancelButtonWrapper.justPressed || lbButtonWrapper.justPressed || rbButtonWrapper.justPressed;
    }

    @Override
    public boolean isActionJustPressed() {
        return enterButtonWrapper.justPressed;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        return out.set(aimDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        out.set(screenCursorPosition);
        // Always reports true; the value is whatever `update` last computed, which stays zero
        // until a camera is present.
        return true;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(worldCursorRealPos);
        return true;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        dpadWrapper.getNormalizedDirection(out);
        // The D-pad vector wins; the stick direction is used only while the hat is centered and
        // returns the zero vector.
        if(out.isZero()) out.set(movingDirection);
        return out;
    }

    @Override
    public boolean isGamepadEnterJustPressed() {
        return enterButtonWrapper.justPressed;
    }

    @Override
    public boolean isGamepadCancelJustPressed() {
        return cancelButtonWrapper.justPressed;
    }

    @Override
    public boolean isGamepadJustUpMoved() {
        return upDownMoveWrapper.justUp || dpadWrapper.upJustPressed;
    }

    @Override
    public boolean isGamepadJustDownMoved() {
        return upDownMoveWrapper.justDown || dpadWrapper.downJustPressed;
    }

    @Override
    public boolean isGamepadJustLeftMoved() {
        // On the horizontal wrapper, a negative axis value sets justUp, so it is mapped to left,
        // and a positive value (justDown) to right.
        return rightLeftMoveWrapper.justUp || dpadWrapper.leftJustPressed;
    }

    @Override
    public boolean isGamepadJustRightMoved() {
        return rightLeftMoveWrapper.justDown || dpadWrapper.rightJustPressed;
    }

    @Override
    public boolean isGamepadStartJustPressed() {
        return startButtonWrapper.justPressed;
    }
}
