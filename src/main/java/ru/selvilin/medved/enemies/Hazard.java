/*
 * Walking enemy that chases the target and bursts when it comes close or runs out of hit points. A
 * state machine drives it. init enters the walk state, walking steers the body toward the target,
 * and bursting removes the body, plays the burst animation and removes the actor when that
 * animation ends. The explosion fires from the Spine event listener: it damages everything near
 * the death position and queues three maggots through the controller.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.CameraController;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.HazardSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Hazard extends Enemy {
    private static final float explosionRadius = 2.5f;
    /**
     * Squared trigger distance, compared with targetSqDist: the hazard bursts within 1.2 units of
     * the target.
     */
    private static final float explodeSqTargetDistance = 1.2f * 1.2f;

    private DefaultStateMachine<Hazard> fsm = new DefaultStateMachine<Hazard>(this);
    private final HazardSharedData sharedData;

    public Hazard(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.hazardData, EnemyGlobalSharedData.EnemyType.Hazard);
        sharedData = (HazardSharedData) enemyLocalData;

        // Hazards register the listener, so event runs for each Spine event their animations fire.
        addEventListener();
    }

    @Override
    protected void event(Event e) {
        // Any event is treated as the detonation; the damage is centred on deathPlaceVector, which
        // BURST set when it removed the body.
        CameraController.shake();
        // Copied because damaging a maggot can burst it, and that burst runs the same radius query
        // again.
        Array<PhysicUtils.Destructable> targets = new Array<>(
                PhysicUtils.getDestructableInRadius(deathPlaceVector.x, deathPlaceVector.y, explosionRadius));

        for (int i =0; i < targets.size; i++) {
            // Gas damage skips the blood effect in Enemy.onDamage.
            targets.get(i).onDamage(damage, this, PhysicUtils.DamageType.Gas);
        }

        // Three maggots are queued one unit left of, right of and above the actor position; they
        // appear on a later act of the controller.
        EnemyController.instance.spawnEnemy(getX() - 1f, getY(), null, EnemyGlobalSharedData.EnemyType.Maggot);
        EnemyController.instance.spawnEnemy(getX() + 1f, getY(), null, EnemyGlobalSharedData.EnemyType.Maggot);
        EnemyController.instance.spawnEnemy(getX(), getY() + 1f, null, EnemyGlobalSharedData.EnemyType.Maggot);
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);

        // setInitialState does not call enter, so enter is called by hand to start the run
        // animation.
        fsm.setInitialState(HazardState.WALK);
        fsm.getCurrentState().enter(this);
        // Advances the looping run animation by a random fraction of its length, so hazards
        // spawned together do not move in step.
        animationState.update(animationState.getCurrent(0).getAnimation().getDuration() * MathUtils.random());
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        // Ignores hits once the body is gone, so a bursting hazard cannot be sent into BURST
        // again.
        if (!deletedFlag) {
            super.onDamage(damage, sender, damageType);

            if (hitPoint <= 0) {
                fsm.changeState(HazardState.BURST);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // After removeBody sets deletedFlag, only the burst state keeps updating, which lets its
        // animation finish and the actor be removed.
        if (!deletedFlag || fsm.isInState(HazardState.BURST)) {
            fsm.update();
        }
    }

    @Override
    protected void poolEntity() {
        EnemyController.poolHazard(this);
    }

    private enum HazardState implements State<Hazard> {
        /**
         * Plays the getOut animation once and moves on to WALK when it completes, or straight to
         * BURST if the target is already close.
         */
        APPEARING() {
            @Override
            public void enter(Hazard entity) {
                Animation appearAnimation = entity.enemyLocalData.skeletonData.findAnimation("getOut");

                entity.animationState.setAnimation(0, appearAnimation, false);
            }

            @Override
            public void update(Hazard entity) {

                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);

                } else {
                    if (entity.animationState.getCurrent(0).isComplete()) {
                        entity.fsm.changeState(WALK);
                    }

                    entity.toTarget(entity.cachedVector);
                    // Faces the skeleton toward the target: it is flipped when the target lies to
                    // the right.
                    entity.skeleton.setFlipX(entity.cachedVector.x > 0);
                }
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        },
        WALK() {
            @Override
            public void enter(Hazard entity) {
                entity.animationState.setAnimation(0, entity.sharedData.hazardRunAnimation, true);
            }

            @Override
            public void update(Hazard entity) {
                entity.toTarget(entity.cachedVector);

                // Uses the distance measured in Enemy.act this frame, not the vector just
                // recomputed.
                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);

                } else {
                    // Normalises the offset and scales it to the speed: an offset of (3, 4) with
                    // velocity 2 gives (1.2, 1.6).
                    entity.cachedVector.nor().scl(entity.velocity);
                    entity.body.setLinearVelocity(entity.cachedVector);
                }

                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        },
        BURST() {
            @Override
            public void enter(Hazard entity) {
                entity.animationState.setAnimation(0, entity.sharedData.hazardBurstAnimation, false);
                // Dropping the body stops movement and keeps the death position for the explosion.
                entity.removeBody();
            }

            @Override
            public void update(Hazard entity) {
                // Removal waits for the non-looping burst animation to complete.
                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.removeActor();
                }
            }

            @Override
            public void exit(Hazard entity) {

            }

            @Override
            public boolean onMessage(Hazard entity, Telegram telegram) {
                return false;
            }
        };
    }
}
