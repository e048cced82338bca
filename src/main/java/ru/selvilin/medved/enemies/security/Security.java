/*
 * Defines an enemy guard run by a three-state machine. PROWL hands off to ProwlStrategy, ATTACK
 * hands off to AttackStrategy, and DEATH plays the death animation, then removes the actor once
 * the animation completes. Every SEEK_TIME seconds act checks with two raycasts whether the target
 * is visible and switches between PROWL and ATTACK. Here DEATH is entered only from onDamage, when
 * hit points fall to zero or below. Each act updates the machine before super.act, fires a pending
 * shot only in ATTACK, and always advances the muzzle flash so a flash can finish after attacking
 * stops.
 */
package ru.selvilin.medved.enemies.security;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Event;

import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.Enemy;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.SecuritySharedData;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;

public class Security extends Enemy {

    /**
     * This is a squared distance: 144 means 12 units, compared against targetSqDist.
     */
    private static final float raycastDist2 = 144;

    /**
     * Both strategies implement this pair; onStart runs on state entry and update runs every
     * machine update.
     */
    public interface SecStrategy {
        void onStart();
        void update(float delta);
    }

    /**
     * The vertical offset from the guard's position to its aim point, shared by the visibility
     * rays and the attack aiming.
     */
    public final float heightAimDisplacement = 1f;
    private AttackStrategy attackStrategy;
    private SecStrategy idleStrategy;
    private DefaultStateMachine<Security> fsm;
    /**
     * Seconds between visibility checks.
     */
    private float SEEK_TIME = 0.5f;
    public SecuritySharedData sharedData;
    private float seekRayTime;

    /**
     * Each constant is a gdx-ai State; DefaultStateMachine calls enter on changeState and update
     * on fsm.update().
     */
    private enum SecurityState implements State<Security> {

        PROWL {
            @Override
            public void enter(Security entity) {
                entity.idleStrategy.onStart();
            }

            @Override
            public void update(Security entity) {
                // fsm.update() takes no delta, so the states read the step time from
                // PhysicExtension.delta.
                entity.idleStrategy.update(PhysicExtension.delta);
            }

            @Override
            public void exit(Security entity) {
            }

            @Override
            public boolean onMessage(Security entity, Telegram telegram) {
                return false;
            }
        },
        ATTACK{
            @Override
            public void enter(Security entity) {
                entity.attackStrategy.onStart();
            }

            @Override
            public void update(Security entity) {
                entity.attackStrategy.update(PhysicExtension.delta);
            }

            @Override
            public void exit(Security entity) {
            }

            @Override
            public boolean onMessage(Security entity, Telegram telegram) {
                return false;
            }
        },
        DEATH{
            @Override
            public void enter(Security entity) {
                //start death anim
                entity.animationState.setAnimation(0, entity.sharedData.securityDeathAnimation, true);
                //remove body
                entity.removeBody();
            }

            @Override
            public void update(Security entity) {
                // The death track loops, and Spine reports isComplete once the first loop has
                // finished, so the actor is removed after one full play.
                if (entity.animationState.getCurrent(0).isComplete()) {
                    entity.removeActor();
                }
            }

            @Override
            public void exit(Security entity) {
            }

            @Override
            public boolean onMessage(Security entity, Telegram telegram) {
                return false;
            }
        }
    }

    public Security(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData, enemySharedData.securityData, EnemyGlobalSharedData.EnemyType.Security);

        // The cast holds because EnemyGlobalSharedData builds securityData with
        // SecuritySharedData.create.
        sharedData = (SecuritySharedData) enemyLocalData;

        //init fsm
        fsm = new DefaultStateMachine<>(this);

        // Both strategies are built once per guard and reused each time init runs again.
        idleStrategy = new ProwlStrategy(this);
        attackStrategy = new AttackStrategy(this);
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation, target);

        fsm.setInitialState(SecurityState.PROWL);
        // setInitialState in DefaultStateMachine does not call enter, so PROWL's entry is run by
        // hand to start the idle animation.
        fsm.getCurrentState().enter(this);
        // Advancing by a random fraction of the idle duration keeps guards spawned together out of
        // step; this depends on track 0 being set by the enter call above.
        animationState.update(animationState.getCurrent(0).getAnimation().getDuration() * MathUtils.random());//randomize anim time

        setAimingAngle(0);

        // The first visibility check comes SEEK_TIME after init.
        seekRayTime = SEEK_TIME;
    }

    @Override
    public void act(float delta) {
        //update fsm
        seekRayTime -= delta;
        // At a delta of 0.016 the check runs on roughly every 32nd frame.
        if (seekRayTime <= 0) {
            seekRayTime = SEEK_TIME;
            if (isTargetVisible()) {
                // Checks only swap between PROWL and ATTACK, so a guard in DEATH is never pulled
                // back out.
                if (fsm.getCurrentState() == SecurityState.PROWL) {
                    fsm.changeState(SecurityState.ATTACK);
                }
            } else {
                if (fsm.getCurrentState() == SecurityState.ATTACK) {
                    fsm.changeState(SecurityState.PROWL);
                }
            }
        }

        fsm.update();

        super.act(delta);

        //shoot
        if (fsm.getCurrentState() == SecurityState.ATTACK) {
            // The shot fires after super.act within the same frame as the aim update.
            attackStrategy.lateUpdate();
        }

        // The muzzle is advanced in every state, so a flash already started plays out after the
        // guard leaves ATTACK.
        attackStrategy.updateMuzzle(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The muzzle is drawn after the guard's skeleton, so it appears on top.
        attackStrategy.drawMuzzle(batch);
    }

    @Override
    protected void event(Event e) {
        //pass
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        // Damage is ignored once deletedFlag is set.
        if (!deletedFlag) {
            super.onDamage(damage, sender, damageType);

            if (hitPoint <= 0) {
                fsm.changeState(SecurityState.DEATH);
            }
        }
    }

    @Override
    protected void poolEntity() {
        EnemyController.poolSecurity(this);
    }

    //vectorAngle in degrees
    public void setAimingAngle(float vectorAngle) {
        // The angle in degrees is converted into a time on the aiming animation. The animation is
        // then applied at that time as both last time and time, looping, with no event list, at
        // alpha 1.
        float newHomoAngle = ZimUtils.vectorAngleToHomoAngle(vectorAngle);
        //apply aim animation
        sharedData.securityAimingAnimation.apply(skeleton, newHomoAngle, newHomoAngle, true, null, 1, false, false);
    }

    private boolean isTargetVisible() {
        // A target beyond 12 units counts as hidden without any raycast.
        if (targetSqDist > raycastDist2) {
            return false;
        }
        //check raycast
        target.getTargetPosition(cachedVector);
        float weaponOffsetX1, weaponOffsetY1;
        float weaponOffsetX2, weaponOffsetY2;

        // Offsets put the two rays on opposite sides of a bullet-sized corridor, across the line
        // of fire. For a target up-right, the first ray is shifted left and up and the second
        // right and down. Equal x or y falls to the other branch.
        if ((cachedVector.x > getX() && cachedVector.y > getY()) ||
            (cachedVector.x < getX() && cachedVector.y < getY())) {
            //if bet hero and security 1st and 3rd quarter
            weaponOffsetX1 = -Bullet.dxLeft;
            weaponOffsetY1 = Bullet.dyTop;
            weaponOffsetX2 = Bullet.dxRight;
            weaponOffsetY2 = -Bullet.dyBottom;
        } else {
            //2nd and 4th quarter
            weaponOffsetX1 = Bullet.dxRight;
            weaponOffsetY1 = Bullet.dyTop;
            weaponOffsetX2 = -Bullet.dxLeft;
            weaponOffsetY2 = -Bullet.dyBottom;
        }

        //first ray
        target.getTargetCenter(cachedVector);
        // Both rays must be clear for the target to count as visible; the first runs target to
        // guard, the second guard to target, each at the aim height above the guard's position.
        if (!PhysicUtils.rayCast(cachedVector.x + weaponOffsetX1, cachedVector.y + weaponOffsetY1, getX() + weaponOffsetX1, getY() + heightAimDisplacement + weaponOffsetY1, true)) {
            //second ray
            if (!PhysicUtils.rayCast(getX() + weaponOffsetX2, getY() + heightAimDisplacement + weaponOffsetY2, cachedVector.x + weaponOffsetX2, cachedVector.y + weaponOffsetY2, true)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
