/*
 * Small enemy that runs at the target and bursts at close range or on death, damaging everything
 * within 1.5 units at once. Unlike a hazard it registers no animation listener. Its gas damage is
 * dealt when it enters the burst state, and the actor is removed when the death animation ends.
 * Bursts chain: a maggot hit by another's gas can burst in turn inside that damage loop.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.MaggotSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Maggot extends Enemy {
    private static final float explosionRadius = 1.5f;
    /**
     * Squared trigger distance: the maggot bursts within 1.0 unit of the target.
     */
    private static final float explodeSqTargetDistance = 1.0f * 1.0f;

    private DefaultStateMachine<Maggot> fsm = new DefaultStateMachine<>(this);
    private final MaggotSharedData sharedData;

    public Maggot(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.maggotData, EnemyGlobalSharedData.EnemyType.Maggot);
        sharedData = (MaggotSharedData) enemyLocalData;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once the body is removed, only the burst state keeps updating, so the death animation
        // can finish before removal.
        if (!deletedFlag || fsm.isInState(MaggotState.BURST)) {
            fsm.update();
        }
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);

        fsm.setInitialState(MaggotState.WALK);
        // Entered by hand because setInitialState does not call enter.
        fsm.getCurrentState().enter(this);
        // Random start point in the run loop, so maggots spawned together move out of step.
        animationState.update(animationState.getCurrent(0).getAnimation().getDuration() * MathUtils.random());
    }


    @Override
    protected void poolEntity() {
        EnemyController.poolMaggot(this);
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        // The deletedFlag guard stops a maggot that is already bursting from bursting again when a
        // chained explosion reaches it.
        if (!deletedFlag) {
            super.onDamage(damage, sender, damageType);

            if (hitPoint <= 0) {
                fsm.changeState(MaggotState.BURST);
            }
        }
    }

    @Override
    protected void event(Event e) {}

    private enum MaggotState implements State<Maggot> {
        WALK() {
            @Override
            public void enter(Maggot entity) {
                entity.animationState.setAnimation(0, entity.sharedData.maggotRunAnimation, true);
            }

            @Override
            public void update(Maggot entity) {
                entity.toTarget(entity.cachedVector);

                if (entity.targetSqDist <= explodeSqTargetDistance) {
                    entity.fsm.changeState(BURST);

                } else {
                    // Speed comes from the descriptor: the normalised offset times velocity.
                    entity.cachedVector.nor().scl(entity.velocity);
                    entity.body.setLinearVelocity(entity.cachedVector);
                }

                entity.skeleton.setFlipX(entity.cachedVector.x > 0);
            }

            @Override
            public void exit(Maggot entity) {

            }

            @Override
            public boolean onMessage(Maggot entity, Telegram telegram) {
                return false;
            }
        },
        BURST() {
            @Override
            public void enter(Maggot entity) {
                entity.animationState.setAnimation(0, entity.sharedData.maggotDeathAnimation, false);
                // Runs before the search and sets deletedFlag, so if this maggot appears in its
                // own results, its onDamage is ignored.
                entity.removeBody();

                // A copy, since a burst set off below refills the shared result array.
                Array<PhysicUtils.Destructable> targets = new Array<>(
                        PhysicUtils.getDestructableInRadius(entity.deathPlaceVector.x, entity.deathPlaceVector.y, explosionRadius));

                for (int i =0; i < targets.size; i++) {
                    targets.get(i).onDamage(entity.damage, entity, PhysicUtils.DamageType.Gas);
                }
            }

            @Override
            public void update(Maggot entity) {

                // The actor stays on stage until the death animation finishes.
                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.removeActor();
                }
            }

            @Override
            public void exit(Maggot entity) {

            }

            @Override
            public boolean onMessage(Maggot entity, Telegram telegram) {
                return false;
            }
        };
    }
}
