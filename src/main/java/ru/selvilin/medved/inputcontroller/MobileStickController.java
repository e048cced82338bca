/*
 * Turns touches into two floating virtual sticks: a touch on the left half of the screen claims
 * the move stick, and any other touch claims the aim stick while it is free. Each stick keeps a
 * knob position under its finger and a border position that trails it, and the knob-minus-border
 * offset becomes either the movement vector or, scaled, the cursor offset from centerPoint. update
 * turns the aim offset into a world cursor, which is smoothed through fixedUpdate and the Smoother
 * and then projected to screen space. The two delegates hand the live stick state to Stick. resize
 * must run before touches, because it sets the half-screen split and the pixel thresholds.
 */
package ru.selvilin.medved.inputcontroller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.Smoother;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.hud.Stick;
import ru.selvilin.medved.physic.PhysicUtils;

public class MobileStickController extends InputController implements PhysicUtils.Resizable {
    /**
     * Squared distance the knob may get from its border before the border is dragged along; it is
     * compared with squared distances, so no square root is needed for the check.
     */
    private float squaredDelay;
    private float squareDeadzone;
    private float aimRadius;
    /**
     * Latches once the finger leaves the deadzone during a touch, so coming back inside the
     * deadzone no longer zeroes the output; cleared on the next touchDown.
     */
    private boolean moveDeadZoneBroken;
    private boolean aimDeadZoneBroken;


    /**
     * Returns this controller's own vectors, so a reader sees the current state on every call.
     */
    private Stick.StickDelegate moveStickDelegate =
            new Stick.StickDelegate() {
                @Override
                public boolean isGarage() {
                    return moveStickGarageState;
                }

                @Override
                public Vector2 getStickPosition() {
                    return moveStickPosition;
                }

                @Override
                public Vector2 getStickBorderPosition() {
                    return moveStickBorderPosition;
                }
            };
    private Stick.StickDelegate aimStickDelegate =
            new Stick.StickDelegate() {
                @Override
                public boolean isGarage() {
                    return aimStickGarageState;
                }

                @Override
                public Vector2 getStickPosition() {
                    return aimStickPosition;
                }

                @Override
                public Vector2 getStickBorderPosition() {
                    return aimStickBorderPosition;
                }
            };
    private int screenWidth;

    private Vector2 cachedVector = new Vector2();

    private Vector2 moveStickPosition = new Vector2();
    private Vector2 aimStickPosition = new Vector2();

    private Vector2 moveStickBorderPosition = new Vector2();
    private Vector2 aimStickBorderPosition = new Vector2();

    /**
     * true means no finger is on the stick; both sticks start free.
     */
    private boolean moveStickGarageState = true;
    private boolean aimStickGarageState = true;
    private boolean moveStickDeadzoneFlag;
    private boolean aimStickDeadzoneFlag;

    /**
     * Pointer ids owning each stick, -1 while the stick is free.
     */
    private int moveStickPointer = -1;
    private int aimStickPointer = -1;

    private Vector2 worldCursorRealPosition = new Vector2();
    private Vector2 screenCursorPosition = new Vector2();
    private Vector3 cachedVector3 = new Vector3();
    /**
     * Unit direction of the last aim outside the deadzone; it also serves as the cursor offset
     * while the aim stick is idle or in its deadzone, so the cursor rests one unit from the aim
     * origin.
     */
    private Vector2 aimDirection = new Vector2(1.0f, 0.0f);
    private Vector2 worldCursorSmoothedPosition = new Vector2();
    /**
     * Stays true once the aim stick is first touched; before that the cursor snaps to its target
     * instead of being smoothed.
     */
    private boolean cursorActivated = false;
    private Smoother smoother = new Smoother(0.0f, 0.0f);

    @Override
    public void fixedUpdate() {
        if (camera != null) {
            if (cursorActivated) {
                // Closes 30% of the remaining gap each fixed step, so a gap of 10 shrinks to 7,
                // then 4.9.
                worldCursorSmoothedPosition.lerp(worldCursorRealPosition, 0.3f);
                smoother.setValue(worldCursorSmoothedPosition.x, worldCursorSmoothedPosition.y);
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (camera != null) {
            // When the stick is released or still in the deadzone, keep the last direction instead
            // of reading a near-zero offset.
            if (aimStickGarageState || aimStickDeadzoneFlag) {
                cachedVector.set(aimDirection);
            } else {
                // The pixel offset times aimRadius gives a world offset; with scaleFactor 1, a
                // full 36-pixel pull gives 3.6 units.
                cachedVector
                        .set(aimStickPosition)
                        .sub(aimStickBorderPosition)
                        .scl(aimRadius);
                aimDirection.set(cachedVector).nor();
            }

            // heightAimDispacement lifts the aim origin above centerPoint before the offset is
            // added.
            worldCursorRealPosition.set(
                    centerPoint.getX(), centerPoint.getY() + heightAimDispacement)
                    .add(cachedVector);

            // Until the first aim touch, the smoothing state is kept equal to the real cursor, so
            // no lag shows when the cursor starts moving.
            if (!cursorActivated) {
                worldCursorSmoothedPosition.set(worldCursorRealPosition);
                smoother.reset(worldCursorRealPosition.x, worldCursorRealPosition.y);
            }

            smoother.update(delta);

            // The screen cursor follows the smoothed value, while getCursorWorldPos reports the
            // unsmoothed one.
            cachedVector3.set(smoother.getX(), smoother.getY(), 0.0f);
            camera.project(cachedVector3);
            screenCursorPosition.set(cachedVector3.x, cachedVector3.y);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // While screenWidth is still 0, no touch passes this test and every touch goes to the aim
        // stick; a left-half touch while the move stick is held also falls through to the aim
        // stick.
        if (screenX < screenWidth * 0.5f && moveStickGarageState) {
            moveStickPointer = pointer;
            moveStickGarageState = false;
            // Touch y counts from the top, so subtracting it from screenHeight gives bottom-up
            // coordinates; the border starts under the finger, so the offset starts at zero.
            moveStickPosition.set(screenX, MainClass.screenHeight - screenY);
            moveStickBorderPosition.set(moveStickPosition);
            moveStickDeadzoneFlag = true;
            moveDeadZoneBroken = false;
        } else if (aimStickGarageState) {
            cursorActivated = true;
            aimStickPointer = pointer;
            aimStickGarageState = false;
            aimStickPosition.set(screenX, MainClass.screenHeight - screenY);
            aimStickBorderPosition.set(aimStickPosition);
            aimStickDeadzoneFlag = true;
            aimDeadZoneBroken = false;
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer == moveStickPointer) {
            moveStickPosition.set(screenX, MainClass.screenHeight - screenY);

            float squaredDist =
                    Vector2.dst2(
                            moveStickPosition.x,
                            moveStickPosition.y,
                            moveStickBorderPosition.x,
                            moveStickBorderPosition.y
                    );

            if (squaredDist > squareDeadzone || moveDeadZoneBroken) {
                moveStickDeadzoneFlag = false;
                moveDeadZoneBroken = true;
            } else {
                moveStickDeadzoneFlag = true;
            }

            // The border is pulled toward the knob just far enough to bring the gap back to the
            // delay radius: with a radius of 36 and the finger 50 away, the border moves 14. After
            // each drag the offset is therefore no longer than the radius.
            if (squaredDist > squaredDelay) {
                float distToFollow =
                        (float) Math.sqrt(squaredDist) - (float) Math.sqrt(squaredDelay);

                cachedVector.set(moveStickPosition)
                        .sub(moveStickBorderPosition).nor().scl(distToFollow);
                moveStickBorderPosition.add(cachedVector);
            }
        } else if (pointer == aimStickPointer) {
            aimStickPosition.set(screenX, MainClass.screenHeight - screenY);
            float squaredDist =
                    Vector2.dst2(
                            aimStickPosition.x,
                            aimStickPosition.y,
                            aimStickBorderPosition.x,
                            aimStickBorderPosition.y
                    );
            if (squaredDist > squareDeadzone || aimDeadZoneBroken) {
                aimStickDeadzoneFlag = false;
                aimDeadZoneBroken = true;
            } else {
                aimStickDeadzoneFlag = true;
            }

            if (squaredDist > squaredDelay) {
                float distToFollow =
                        (float) Math.sqrt(squaredDist) - (float) Math.sqrt(squaredDelay);

                cachedVector.set(aimStickPosition)
                        .sub(aimStickBorderPosition).nor().scl(distToFollow);
                aimStickBorderPosition.add(cachedVector);
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only the owning pointer frees a stick; its knob and border stay where they were but are
        // ignored while it is free.
        if (pointer == moveStickPointer) {
            moveStickPointer = -1;
            moveStickGarageState = true;
        } else if (pointer == aimStickPointer) {
            aimStickPointer = -1;
            aimStickGarageState = true;
        }
        return true;
    }

    @Override
    public void resize(int width, int height) {
        screenWidth = width;
        // The thresholds scale with scaleFactor: at 2.0 the delay radius is 72 pixels and the
        // deadzone 16, while aimRadius halves, so a full pull still maps to 3.6 units.
        squaredDelay = ZimUtils.square(36.0f * MainClass.scaleFactor);
        squareDeadzone = ZimUtils.square(8.0f * MainClass.scaleFactor);
        aimRadius = 0.1f / MainClass.scaleFactor;
    }

    @Override
    public boolean isShootPressed() {
        // True for as long as the aim stick is held, including while it is inside the deadzone.
        return !aimStickGarageState;
    }

    @Override
    public boolean isJustWeaponSwapped() {
        return swapWeaponJustClicked;
    }

    @Override
    public boolean isJustWeaponReload() {
        return reloadWeaponJustClicked;
    }

    @Override
    public boolean isActionJustPressed() {
        return actionJustClicked;
    }

    @Override
    public boolean isDodgeJustPressed() {
        return dodgeJustClicked;
    }

    @Override
    public Vector2 getAimingDirection(Vector2 out) {
        return out.set(aimDirection);
    }

    @Override
    public boolean getCursorScreenPos(Vector2 out) {
        out.set(screenCursorPosition);
        return true;
    }

    @Override
    public boolean getCursorWorldPos(Vector2 out) {
        out.set(worldCursorRealPosition);
        return true;
    }

    @Override
    public Vector2 getMovingDirection(Vector2 out) {
        // Zero while the stick is free or in the deadzone; otherwise the raw pixel offset, not
        // normalized, whose length is at most the delay radius.
        return (moveStickGarageState || moveStickDeadzoneFlag)
                ? out.set(Vector2.Zero)
                : out.set(moveStickPosition).sub(moveStickBorderPosition);
    }

    public Stick.StickDelegate getMoveStickDelegate() {
        return moveStickDelegate;
    }

    public Stick.StickDelegate getAimStickDelegate() {
        return aimStickDelegate;
    }
}
