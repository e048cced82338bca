/*
 * Shakes its target along one random direction with a decaying sine over 0.7 seconds, moving it by
 * the change in offset each step so it ends where it started. init must run before each use to set
 * the duration, reset progress and pick the direction.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

public class ShakeAction extends RelativeTemporalAction {

    private static final float amp = 0.5f;
    private static final float beta = 5f;
    private static final float duration = 0.7f;
    private static final float freq = 50;

    private float position;
    private float percent;
    private float xFactor;
    private float yFactor;

    @Override
    protected void updateRelative(float percentDelta) {
        percent += percentDelta;
        float prevPosition = position;
        // At percent 0.2 the envelope is 0.5 times e to the minus 1, about 0.18, and the sine
        // argument is 50 times 0.2 times 0.7, or 7 radians.
        position = func(percent);
        float delta = position - prevPosition;
        target.moveBy(xFactor * delta, yFactor * delta);
    }

    public void init() {
        setDuration(duration);
        percent = 0;
        position = 0;
        float randomAngle = MathUtils.random(MathUtils.PI2);
        xFactor = MathUtils.cos(randomAngle);
        yFactor = MathUtils.sin(randomAngle);
    }

    private float func(float percent) {
        // Past 95 percent the offset is zero, so the last step moves the target back to its start.
        if (percent > 0.95f) {
            return 0;
        }
        float amplitude = amp * (float) Math.exp(-percent * beta);
        return MathUtils.sin(freq * percent * duration) * amplitude;
    }
}
