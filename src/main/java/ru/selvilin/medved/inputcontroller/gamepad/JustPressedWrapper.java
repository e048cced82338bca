/*
 * Reports a button's press edge: justPressed is true for one `update` after the button goes from
 * up to down. A release updates the stored state but leaves the flag false.
 */
package ru.selvilin.medved.inputcontroller.gamepad;

import com.badlogic.gdx.controllers.Controller;

public class JustPressedWrapper {
    private final int buttonID;

    public boolean justPressed = false;
    private boolean prevPressed = false;

    public JustPressedWrapper(int buttonID){
        this.buttonID = buttonID;
    }

    public void update(Controller controller){
        justPressed = false;
        final boolean pressed = controller.getButton(buttonID);
        if(prevPressed != pressed){
            prevPressed = pressed;
            // Assigning `pressed` makes only down-transitions raise the flag.
            justPressed = pressed;
        }
    }
}
