/*
 * Turns the controller's POV hat 0 into a movement vector and one-frame edge flags for the four
 * axis directions. The constructor fills a table of vectors indexed by `PovDirection` ordinal, and
 * `update` looks up the old and new hat vectors whenever the hat changes. It sets a flag only when
 * an axis component newly becomes positive or negative. `update` must run once per frame before
 * the flags or `getNormalizedDirection` are read.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;

public class DPadWrapper{
    private PovDirection previousDirection = PovDirection.center;
    /**
     * One vector per `PovDirection` ordinal; entries are never modified after construction.
     */
    private Vector2[] directions;
    /**
     * Always points at one of the table entries, so it is copied out rather than handed to
     * callers.
     */
    private Vector2 curDirection;

    public boolean rightJustPressed;
    public boolean leftJustPressed;
    public boolean upJustPressed;
    public boolean downJustPressed;

    public DPadWrapper(){
        this.rightJustPressed = false;
        this.leftJustPressed = false;
        this.upJustPressed = false;
        this.downJustPressed = false;

        PovDirection[] dirEnums = PovDirection.values();
        directions = new Vector2[dirEnums.length];

        // Diagonals use sqrt(2) / 2 (about 0.707) per axis, so they are unit length like the
        // cardinals.
        final float diagonal = (float) Math.sqrt(2) / 2;
        // Copied so the table does not alias the shared `Vector2.Zero` constant.
        directions[PovDirection.center.ordinal()] = Vector2.Zero.cpy();
        directions[PovDirection.north.ordinal()] = new Vector2(0, 1);
        directions[PovDirection.south.ordinal()] = new Vector2(0, -1);
        directions[PovDirection.east.ordinal()] = new Vector2(1, 0);
        directions[PovDirection.west.ordinal()] = new Vector2(-1, 0);
        directions[PovDirection.northEast.ordinal()] = new Vector2(diagonal, diagonal);
        directions[PovDirection.southEast.ordinal()] = new Vector2(diagonal, -diagonal);
        directions[PovDirection.northWest.ordinal()] = new Vector2(-diagonal, diagonal);
        directions[PovDirection.southWest.ordinal()] = new Vector2(-diagonal, -diagonal);

        curDirection = directions[PovDirection.center.ordinal()];
    }

    public void update(Controller controller){
        // Cleared on every call, so each flag is true for exactly one update after the change.
        rightJustPressed = false;
        leftJustPressed = false;
        upJustPressed = false;
        downJustPressed = false;

        PovDirection direction = controller.getPov(0);
        final boolean changed = direction != previousDirection;
        if(changed){
            Vector2 previousParameters = directions[previousDirection.ordinal()];
            curDirection = directions[direction.ordinal()];
            // Example: north (0,1) to northEast (0.707,0.707) sets only rightJustPressed, because
            // x goes from 0 to positive. northEast to east sets nothing, because x was already
            // positive and y drops to 0, not below it.
            if(curDirection.x > 0f && previousParameters.x <= 0f){
                rightJustPressed = true;
            }
            if(curDirection.x < 0f && previousParameters.x >= 0f){
                leftJustPressed = true;
            }
            if(curDirection.y < 0f && previousParameters.y >= 0f){
                downJustPressed = true;
            }
            if(curDirection.y > 0f && previousParameters.y <= 0f) {
                upJustPressed = true;
            }
            // Only stored on a change, so a held hat never re-fires the flags.
            previousDirection = direction;
        }
    }

    public Vector2 getNormalizedDirection(Vector2 out){
        return out.set(curDirection);
    }
}
