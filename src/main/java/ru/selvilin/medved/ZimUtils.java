/*
 * Static helpers shared across the game: a Vector2 pool, angle and distance math, two-decimal
 * truncation, simulated button clicks and the table from level number to map path.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Набор вспомогательных методов.
 */
public class ZimUtils {

    public static Pool<Vector2> vectorPool = new Pool<Vector2>() {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };

    /**
     * Maps a vector angle in degrees to 0 to about 1, symmetric about the vertical: 0 becomes 90
     * and gives 0.4995, 90 becomes 180 and gives 0.999, 270 becomes 360, wraps to 0 and gives 0.
     * Inputs below -90 give negative results, since only one wrap is applied.
     */
    public static float vectorAngleToHomoAngle(float vectorAngle) {
        vectorAngle += 90f;
        if (vectorAngle >= 360f) {
            vectorAngle -= 360f;
        }
        if (vectorAngle >= 180f) {
            vectorAngle = 360f - vectorAngle;
        }
        //we got 0-180 degrees
        return 0.00555f * vectorAngle;
    }

    /**
     * Returns the squared distance between the actors' positions, so compare it with squared
     * thresholds.
     */
    public static float actorDistance(Actor actor1, Actor actor2) {
        return square(actor1.getX() - actor2.getX()) + square(actor1.getY() - actor2.getY());
    }

    public static float round(float value) {
        // Truncates toward zero rather than rounding: 1.239 gives 1.23 and -1.239 gives -1.23.
        return (float) ((int) (value * 100.0) * 0.01);
    }

    public static float square(float x) {
        return x * x;
    }

    public static void clickButton(Button button) {
        Array<EventListener> listeners = button.getListeners();
        // Calls clicked on every ClickListener with a null event and zero coordinates, skipping
        // touch handling and the button's disabled state, so those listeners must cope with a null
        // event.
        for (EventListener listener : listeners) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).clicked(null, 0, 0);
            }
        }
    }

    /**
     * Level numbers 0 to 3 map to the lab map, two street maps and the boss map; any other number
     * throws.
     */
    public static String getMapName(int levelNumber) {
        String name;
        switch (levelNumber) {
            case 0: {
                name = "tiled/lab/level01.tmx";
                break;
            }
            case 1: {
                name = "tiled/street/level01.tmx";
                break;
            }
            case 2: {
                name = "tiled/street/level02.tmx";
                break;
            }
            case 3: {
                name = "tiled/street/levelboss.tmx";
                break;
            }
            default: throw new RuntimeException("undefined level number");
        }
        return name;
    }
}
