/*
 * Runs the boss's first combat phase as a timer-driven loop: after a random delay it either
 * strikes toward the target or, once the drawn number of strikes is used up, screams and exposes
 * the head weak point. The end of each hit or scream animation comes back through hitEnded or
 * screamEnded and schedules the next action. Damage reduces life until the death animation starts
 * and the phase-one bodies are dropped.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Bone;

import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.physic.PhysicUtils;

public class StrategyPhase1 implements Boss.Strategy, PhysicUtils.Destructable, SkeletonWrapper.SkeletonPhase1Delegate {
    private int strikesBeforeHit;
    private Vector2 cachedVector = new Vector2();

    private final float idleMinTime, idleMaxTime;
    private float life;
    private final int minStrikes, maxStrikes;

    private Boss entity;
    private PhysicUtils.Target target;
    private Bone center;
    private Timer timer;

    public StrategyPhase1(Boss entity, PhysicUtils.Target target, Bone center, JsonValue json) {
        idleMinTime = json.getFloat("min_action_delay");
        idleMaxTime = json.getFloat("max_action_delay");
        life = json.getFloat("life_amount");

        minStrikes = json.getInt("min_strikes_amount");
        maxStrikes = json.getInt("max_strikes_amount");

        this.entity = entity;
        this.target = target;
        this.center = center;
        this.timer = new Timer();
    }


    @Override
    public void onStart() {
        entity.physicBodyWrapper.setTransparent(false);
        entity.physicBodyWrapper.setInvincible(true);
        // MathUtils.random with ints includes both bounds, so 2 and 4 allow 2, 3 or 4 strikes
        // before a scream.
        strikesBeforeHit = MathUtils.random(minStrikes, maxStrikes);
        doSomethingInTime();
    }

    @Override
    public void update(float delta) {

    }

    private void doSomethingInTime() {
        // Once life is spent no further action is scheduled, which ends the loop started by
        // onStart.
        if (life <= 0) return;

        Timer.Task task = new Timer.Task() {
            @Override
            public void run() {
                if (strikesBeforeHit > 0) {
                    --strikesBeforeHit;
                    target.getTargetPosition(cachedVector);
                    // The strike angle is measured from the neck bone's world position to the
                    // target.
                    float x = center.getWorldX(), y = center.getWorldY(),
                            angle = cachedVector.sub(x, y).angle();

                    entity.skeletonWrapper.makeStrikePhase1(angle);
                } else {
                    strikesBeforeHit = MathUtils.random(minStrikes, maxStrikes);
                    // The head is vulnerable only from here until screamEnded makes it invincible
                    // again.
                    entity.physicBodyWrapper.setInvincible(false);
                    entity.skeletonWrapper.makeScreamPhase1();
                }
            }
        };

        timer.scheduleTask(task, MathUtils.random(idleMinTime, idleMaxTime));
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        entity.physicBodyWrapper.getWeakPointPosition(cachedVector);
        // Blood appears at a random point within 0.3 units of the weak point on each axis.
        float xBlood = MathUtils.random(cachedVector.x - 0.3f, cachedVector.x + 0.3f),
                yBlood = MathUtils.random(cachedVector.y - 0.3f, cachedVector.y + 0.3f);

        VisualEffectsController.showBlood(xBlood, yBlood, sender.getRotation());

        life -= damage;
        if (life <= 0) {
            entity.skeletonWrapper.startDeathPhase1();
            entity.physicBodyWrapper.removeBodiesPhase1();
        }
    }

    @Override
    public void screamEnded() {
        entity.physicBodyWrapper.setInvincible(true);
        doSomethingInTime();
    }

    @Override
    public void hitEnded() {
        doSomethingInTime();
    }
}
