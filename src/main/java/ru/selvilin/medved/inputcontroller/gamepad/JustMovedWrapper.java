/*
 * Converts one analog axis into one-frame edge flags with hysteresis. A flag fires when the
 * magnitude reaches 0.5 from rest, and the axis re-arms only after it falls to 0.3 or below.
 * Positive values set justDown and negative values set justUp. `update` must be called every
 * frame.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;

public class JustMovedWrapper {
    /**
     * 0 at rest, 1 while held positive, -1 while held negative.
     */
    private int prevAxisState = 0;
    private final int axisID;
    private static final float upMoveLine = 0.5f;
    private static final float downMoveLine = 0.3f;

    public boolean justUp = false;
    public boolean justDown = false;

    public JustMovedWrapper(int axisID){
        this.axisID = axisID;
    }

    public void update(Controller controller){
        justUp = false;
        justDown = false;

        final float axisValue = controller.getAxis(axisID);
        final float positiveAxisValue = Math.abs(axisValue);

        if(prevAxisState == 0 && (positiveAxisValue >= upMoveLine)) {
            if(axisValue > 0) {
                this.justDown = true;
                this.prevAxisState = 1;
            }
            else{
                this.justUp = true;
                this.prevAxisState = -1;
            }
            // Returns so the release check cannot clear the state on the same frame it was set.
            return;
        }

        // Example: 0.6 fires justDown; 0.4 does nothing; 0.2 re-arms; then 0.55 fires justDown
        // again.
        if(prevAxisState != 0 && (positiveAxisValue <= downMoveLine)) {
            this.prevAxisState = 0;
        }
    }
}
