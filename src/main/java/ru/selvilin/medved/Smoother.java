/*
 * Blends the two latest physics-step positions by PhysicExtension.physicInterpolation so drawing
 * can fall between fixed steps; setValue pushes a new step and update recomputes the blend.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Vector2;

import ru.selvilin.medved.physic.PhysicExtension;

public class Smoother {
    private Vector2 resultValue;
    private Vector2 prevValue;
    private Vector2 nextValue;

    public Smoother(float startX, float startY) {
        resultValue = new Vector2(startX, startY);
        prevValue = resultValue.cpy();
        nextValue = resultValue.cpy();
    }

    public void reset(float startX, float startY) {
        resultValue.set(startX, startY);
        prevValue.set(startX, startY);
        nextValue.set(startX, startY);
    }

    public void update(float delta) {
        resultValue.set(nextValue);
        // Gives prev times (1 minus alpha) plus next times alpha: prev (0,0), next (4,0) and alpha
        // 0.25 yield (1,0).
        resultValue.lerp(prevValue, 1 - PhysicExtension.physicInterpolation);
    }

    public float getX() {
        return resultValue.x;
    }

    public float getY() {
        return resultValue.y;
    }

    public void setValue(float x, float y) {
        prevValue.set(nextValue);
        nextValue.set(x, y);
    }
}
