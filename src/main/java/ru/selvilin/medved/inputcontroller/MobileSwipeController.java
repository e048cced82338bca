/*
 * Reads touches as two fingers: a left-half finger swipes out one of eight movement directions,
 * and a right-half finger drags a screen cursor in relative steps and counts as shooting while it
 * is down. Every frame, update unprojects the cursor through the camera to get the world cursor
 * and the aim vector from centerPoint. resize must run first, because it sets the half-screen
 * split and the clamp bounds and centres the cursor.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class MobileSwipeController extends InputController {
    /**
     * Threshold on the squared drag length, so a swipe step needs roughly 54.8 pixels.
     */
    private final float flushDistance = 3000f;
    /**
     * Cursor pixels moved per pixel of finger drag.
     */
    private final float cursorVelocity = 3.0f;
    private float screenWidth;
    private float screenHeight;

    private int leftFingerPointer = -1;
    private int rightFingerPointer = -1;

    private Vector2 movingDirection = new Vector2();
    private Vector2 movingStartPosition = new Vector2();
    private Vector2 movingCurPosition = new Vector2();

    private Vector2 screenCursorPosition = new Vector2();
    private Vector2 worldCursorPosition = new Vector2();

    private Vector2 aimingDirection = new Vector2();

    private Vector2 prevRightFingerPosition = new Vector2();

    private Vector3 cachedVector = new Vector3();

    private boolean cursorActivated = false;

    protected MobileSwipeController() {
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The cursor's y is kept bottom-up, so it is flipped back to top-down here because
        // unproject expects touch coordinates.
        cachedVector.set(screenCursorPosition.x, screenHeight - screenCursorPosition.y, 0.0f);

        if (camera != null) {
            camera.unproject(cachedVector);
            // heightAimDispacement is taken off the cursor before measuring from centerPoint; the
            // aim vector is left unnormalized.
            worldCursorPosition.set(cachedVector.x, cachedVector.y - heightAimDispacement);
            aimingDirection.set(
                    worldCursorPosition.x - centerPoint.getX(),
                    worldCursorPosition.y - centerPoint.getY()
            );
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        cursorActivated = true;

        // The newest touch in each half takes over that half, and an earlier finger there is then
        // ignored.
        if (screenX < screenWidth * 0.5f) {
            leftFingerPointer = pointer;
            movingStartPosition.set(screenX, screenY);
        } else {
            rightFingerPointer = pointer;
            prevRightFingerPosition.set(screenX, screenY);
        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer == leftFingerPointer) {
            leftFingerPointer = -1;
            // Releasing the move finger stops movement; releasing the cursor finger leaves the
            // cursor where it is.
            movingDirection.setZero();
        } else if (pointer == rightFingerPointer) {
            rightFingerPointer = -1;
        }

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer == leftFingerPointer) {
            movingCurPosition.set(screenX, screenY);
            movingCurPosition.sub(movingStartPosition);

            // For example, a drag of (40, 40) has squared length 3200 at angle 45 and yields (1,
            // -1). The start point is then reset, so the next step is measured from here and the
            // direction holds until release or the next step.
            if (movingCurPosition.len2() >= flushDistance) {
                float angle = movingCurPosition.angle();

                // Touch y grows downward, so an angle of 90 is a swipe down the screen and maps to
                // y -1. Each sector spans 45 degrees around its axis, and the diagonals have
                // length √2 rather than 1.
                if (angle > 337.5f || angle < 22.5f)
                    movingDirection.set(1.0f, 0.0f);
                else if (angle < 67.5f)
                    movingDirection.set(1.0f, -1.0f);
                else if (angle < 112.5f)
                    movingDirection.set(0.0f, -1.0f);
                else if (angle < 157.5f)
                    movingDirection.set(-1.0f, -1.0f);
                else if (angle < 202.5f)
                    movingDirection.set(-1.0f, 0.0f);
                else if (angle < 247.5f)
                    movingDirection.set(-1.0f, 1.0f);
                else if (angle < 292.5f)
                    movingDirection.set(0.0f, 1.0f);
                else
                    movingDirection.set(1.0f, 1.0f);

                movingStartPosition.set(screenX, screenY);
            }
        } else if (pointer == rightFingerPointer) {
            float xDisp = screenX - prevRightFingerPosition.x;
            // The reversed subtraction makes an upward drag increase y, matching the bottom-up
            // cursor.
            float yDisp = prevRightFingerPosition.y - screenY;

            screenCursorPosition.add(xDisp * cursorVelocity, cursorVelocity * yDisp);
            screenCursorPosition.x = MathUtils.clamp(screenCursorPosition.x, 0, screenWidth);
            screenCursorPosition.y = MathUtils.clamp(screenCursorPosition.y, 0, screenHeight);

            prevRightFingerPosition.set(screenX, screenY);
        }

        return true;
    }

    @Override
    public void resize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;

        // Each resize moves the cursor back to the screen centre.
        screenCursorPosition.set(width * 0.5f, height * 0.5f);
    }

    @Override
    public boolean isShootPressed() {
        return rightFingerPointer != -1;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        return out.set(aimingDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        out.set(screenCursorPosition);
        return true;
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return swapWeaponJustClicked;
    }

    @Override
    public boolean isActionJustPressed() {
        return false;
    }

    @Override
    public boolean isDodgeJustPressed() {
        return dodgeJustClicked;
    }

    @Override
    public boolean isJustWeaponReload() {
        return reloadWeaponJustClicked;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(worldCursorPosition);
        // Returns false until the first touch of any kind.
        return cursorActivated;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        return out.set(movingDirection);
    }
}
