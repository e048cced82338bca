/*
 * Gives a flash colour for blink effects: after blink the colour is white for 0.05 s of update
 * time, otherwise black, with alpha always 1.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.Color;

public class ColorInterpolator {

    private static final float whiteTime = 0.05f;

    private Color color;
    private float whiteFactor;
    private float accumulator;

    public ColorInterpolator(){

        // whiteFactor is still 0 here, so the colour starts black.
        color = new Color(whiteFactor, whiteFactor, whiteFactor, 1f);

        reset();
    }

    public void update(float delta){

        // Counts down and stops at zero; only a call to update recomputes the colour.
        accumulator = Math.max(0f, accumulator - delta);
        whiteFactor = (accumulator > 0f) ? 1f : 0f;

        color.set(whiteFactor, whiteFactor, whiteFactor, 1f);
    }

    public Color getColor(){
        return color;
    }

    public void blink(){
        accumulator = whiteTime;
    }

    public void reset(){
        accumulator = 0;
        whiteFactor = 0f;
    }
}
