package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;

/**
 * Turns an analog axis into one-shot justUp and justDown events, with hysteresis.
 */
public class JustMovedWrapper {
    private int prevButtonState = 0;
    private final int buttonID;
    private static final float upMoveLine = 0.5f;
    /**
     * The axis must pass 0.5 to fire, then fall to 0.3 or below to re-arm, so noise near one
     * threshold cannot repeat the event.
     */
    private static final float downMoveLine = 0.3f;

    public boolean justUp = false;
    public boolean justDown = false;

    public JustMovedWrapper(int buttonID){
        this.buttonID = buttonID;
    }

    public void update(Controller controller){
        justUp = false;
        justDown = false;

        final float axisValue = controller.getAxis(buttonID);
        final float positiveAxisValue = Math.abs(axisValue);

        if(prevButtonState == 0 && (positiveAxisValue >= upMoveLine)) {
            // Positive values report justDown and negative values report justUp.
            if(axisValue > 0) {
                this.justDown = true;
                this.prevButtonState = 1;
            }
            else{
                this.justUp = true;
                this.prevButtonState = -1;
            }
            return;
        }

        if(prevButtonState != 0 && (positiveAxisValue <= downMoveLine)) {
            this.prevButtonState = 0;
        }
    }
}
