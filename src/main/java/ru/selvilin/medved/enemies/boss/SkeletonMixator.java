/*
 * Blends one Spine animation, sampled at a single fixed time, over a skeleton with a weight that
 * rises while mixing is on and falls while it is off; update must follow the main animation's
 * apply so the blend lands on top.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;

public class SkeletonMixator {
    private Animation animation;
    private float ratioPoint;
    private float mixFactor = 0f;
    private boolean mixUp = false;

    public void startMix() {
        mixUp = true;
    }

    public void stopMix() {
        mixUp = false;
    }

    public void update(float delta, Skeleton skeleton) {
        // The weight changes by delta per call and is clamped to 0..1, so a full fade takes one
        // unit of accumulated delta; at 0 nothing is applied.
        mixFactor += (mixUp ? 1 : -1) * delta;
        mixFactor = MathUtils.clamp(mixFactor, 0f, 1f);

        if (mixFactor > 0f) {
            animation.apply(skeleton, ratioPoint, ratioPoint, false, null, mixFactor, false, false);
        }
    }

    public void setMixAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setRatioPoint(float ratioPoint) {
        this.ratioPoint = ratioPoint;
    }
}
