/*
 * Drives a shrimp enemy through a libGDX AI state machine whose enum states swap Spine animations
 * on track 0 and steer the physics body toward its target. A shrimp appears or walks, then attacks
 * once its squared distance to the target is within attackSqrDist. The first time its hit points
 * reach zero it either mutates back to full health or dies, with even odds; a mutated shrimp
 * always dies the next time. Spine events named hit apply the damage, and act advances the machine
 * each frame. init must run before the first act, because it picks the skin, clears the mutated
 * flag and enters the first state.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skin;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.enemies.shareddata.ShrimpSharedData;
import ru.selvilin.medved.physic.PhysicUtils;

public class Shrimp extends Enemy {
    /**
     * Every state's onMessage returns false, so telegrams are never handled; all behaviour comes
     * from enter and from the per-frame update.
     */
    private enum ShrimpState implements State<Shrimp> {
        APPEARING(){
            @Override
            public void enter(Shrimp ent) {
                // The getOut animation is always used here, whether or not the shrimp is mutated,
                // and it plays once without looping.
                final Animation appearAnimation = ent.enemyLocalData.skeletonData.findAnimation("getOut");
                ent.animationState.setAnimation(0, appearAnimation, false);
            }

            @Override public void update(Shrimp ent) {
                // Reach is tested before the animation, so a target that is already close cuts the
                // emergence short and goes straight to ATTACK.
                if(ent.targetSqDist <= Shrimp.attackSqrDist) ent.fsm.changeState(ATTACK);
                else {
                    if (ent.animationState.getCurrent(0).isComplete()) ent.fsm.changeState(WALK);
                    // The shrimp turns to face the target while emerging, but this state sets no
                    // velocity.
                    ent.toTarget(ent.cachedVector);
                    ent.skeleton.setFlipX(ent.cachedVector.x > 0);
                }
            }

            @Override public void exit(Shrimp ent) {
            }

            @Override
            public boolean onMessage(Shrimp ent, Telegram telegram) {
                return false;
            }
        },
        WALK(){
            @Override
            public void enter(Shrimp ent) {
                // The run animation loops, and the mutated variant is picked from the flag at the
                // moment of entry.
                ent.animationState.setAnimation(0, ent.mutated?ent.sharedData.shrimpRunAnimationM:ent.sharedData.shrimpRunAnimation, true);
            }

            @Override public void update(Shrimp ent) {
                if(ent.targetSqDist <= Shrimp.attackSqrDist) ent.fsm.changeState(ATTACK);
                else {
                    ent.toTarget(ent.cachedVector);
                    // Normalising and then scaling gives a constant speed toward the target: an
                    // offset of (3,4) becomes (0.6,0.8) times velocity.
                    ent.cachedVector.nor().scl(ent.velocity);
                    ent.body.setLinearVelocity(ent.cachedVector);
                    ent.skeleton.setFlipX(ent.cachedVector.x > 0);
                }
            }

            @Override public void exit(Shrimp ent) {
            }

            @Override
            public boolean onMessage(Shrimp ent, Telegram telegram) {
                return false;
            }
        },
        DEATH(){
            @Override
            public void enter(Shrimp ent) {
                final Array<Animation> shrimpDeathAnimations =
                        ent.mutated?ent.sharedData.shrimpDeathAnimationsM:ent.sharedData.shrimpDeathAnimations;
                final Animation animation =
                        shrimpDeathAnimations.get(MathUtils.random(shrimpDeathAnimations.size-1));
                ent.animationState.setAnimation(0, animation, false);
            }

            @Override public void update(Shrimp ent) {
                // The actor is removed only after the death animation finishes; act keeps updating
                // the machine in this state even though deletedFlag is set.
                if(ent.animationState.getCurrent(0).isComplete()) ent.removeActor();
            }

            @Override public void exit(Shrimp ent) {
            }

            @Override
            public boolean onMessage(Shrimp ent, Telegram telegram) {
                return false;
            }
        },
        ATTACK(){
            @Override public void enter(Shrimp ent) {
                // The shrimp stays unmovable for the whole swing, and exit undoes this.
                ent.makeUnmovable(true);
                ent.animationState.setAnimation(0,
                        ent.mutated?ent.sharedData.shrimpAttackAnimationM:ent.sharedData.shrimpAttackAnimation,
                        false);
            }

            @Override public void update(Shrimp ent) {
                if(ent.animationState.getCurrent(0).isComplete())
                {
                    // Distance is measured again once the swing ends. Changing to ATTACK while
                    // already in ATTACK runs exit and then enter, so the shrimp briefly becomes
                    // movable again and the attack animation restarts.
                    if(ent.toTarget(ent.cachedVector).len2() <= Shrimp.attackSqrDist) {
                        ent.toTarget(ent.cachedVector);
                        ent.skeleton.setFlipX(ent.cachedVector.x > 0);
                        ent.fsm.changeState(ATTACK);
                    }
                    else ent.fsm.changeState(WALK);
                }
            }

            @Override public void exit(Shrimp ent) {
                ent.makeUnmovable(false);
            }

            @Override public boolean onMessage(Shrimp ent, Telegram telegram) { return false; }
        },
        MUTATE(){
            @Override
            public void enter(Shrimp ent) {
                // The body is stopped before the one-shot mutation animation plays; on completion
                // the shrimp goes to WALK, which then uses the mutated run animation.
                ent.body.setLinearVelocity(Vector2.Zero);
                ent.animationState.setAnimation(0, ent.sharedData.shrimpMutateAnimation, false);
                ent.makeUnmovable(true);
            }

            @Override public void update(Shrimp ent) {
                if(ent.animationState.getCurrent(0).isComplete()) ent.fsm.changeState(WALK);
            }

            @Override
            public void exit(Shrimp ent) {
                ent.makeUnmovable(false);
            }

            @Override
            public boolean onMessage(Shrimp ent, Telegram telegram) {
                return false;
            }
        }
    }

        /**
         * This is a squared distance, so the reach is 1.2 units; comparing squared lengths avoids
         * a square root.
         */
        protected static final float attackSqrDist = 1.44f;
    private static final String hitEventName = "hit";

    private final ShrimpSharedData sharedData;
    /**
     * The flag is reset in init and set on mutation. It selects the animation variants and lifts
     * the distance check on hits.
     */
    private boolean mutated;
    /**
     * The same machine is reused across pool cycles, and init replaces its current state.
     */
    private DefaultStateMachine<Shrimp> fsm = new DefaultStateMachine<Shrimp>(this);

    public Shrimp(EnemyGlobalSharedData enemySharedData) {
        super(enemySharedData,
                enemySharedData.shrimpData,
                EnemyGlobalSharedData.EnemyType.Shrimp);
        // The cast fails with ClassCastException unless the local data held by the base class is a
        // ShrimpSharedData.
        sharedData = (ShrimpSharedData) enemyLocalData;

        addEventListener();
    }

    @Override
    protected void event(Event event) {
        if(event.toString().equals(hitEventName)) {
            // calculate distance
            toTarget(cachedVector);

            // An unmutated shrimp deals damage only if the target is within reach when the event
            // fires; an offset of (1,1) has len2 2 > 1.44, so it misses. A mutated shrimp hits at
            // any distance.
            if(!mutated && cachedVector.len2() > attackSqrDist) return;

            // inflict damage
            ((PhysicUtils.Destructable)target).onDamage(damage, this, PhysicUtils.DamageType.Physic);
        }
    }

    @Override
    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        super.init(posX, posY, appearAnimation,target);
        // randomly set skin
        final Array<Skin> skins = sharedData.shrimpSkins;
        // The skin index is inclusive of size-1, so every skin can be chosen.
        skeleton.setSkin(skins.get(MathUtils.random(skins.size-1)));
        mutated = false;

        // A null appear animation spawns the shrimp already walking.
        if(appearAnimation == null) {
            fsm.setInitialState(ShrimpState.WALK);
            // setInitialState does not call enter, so the state's animation has to be started
            // explicitly.
            fsm.getCurrentState().enter(this);
            // create a desync in moving shrimp
            final float time = animationState.getCurrent(0).getAnimation().getDuration();
            // For example, with a 0.8 s run cycle and a random value of 0.25, the animation starts
            // 0.2 s in.
            animationState.update(time*MathUtils.random());
        }
        else {
            fsm.setInitialState(ShrimpState.APPEARING);
            fsm.getCurrentState().enter(this);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The state machine stops once the actor is flagged deleted, except in DEATH, which
        // removes the actor when its animation ends.
        if(!deletedFlag || fsm.isInState(ShrimpState.DEATH)) fsm.update();
    }

    @Override
    public void onDamage(float dam, Actor sender, PhysicUtils.DamageType damageType) {
        // Once the shrimp is flagged deleted, further hits are ignored, so DEATH is not re-entered
        // and the body is not removed twice.
        if(deletedFlag) return;
        super.onDamage(dam, sender, damageType);

        if(hitPoint <= 0) {
            // This is a 50% chance of mutating, and only while the shrimp is unmutated; it also
            // restores full hit points.
            if(!mutated && !MathUtils.randomBoolean()) {
                hitPoint = maxHitpoints;
                mutated = true;
                fsm.changeState(ShrimpState.MUTATE);
            } else {
                fsm.changeState(ShrimpState.DEATH);
                // Only the body goes here; the actor stays until DEATH.update sees the animation
                // complete.
                removeBody();
            }
        }
    }

    @Override
    protected void poolEntity() {
        // The shrimp is returned to the shared pool for reuse, which is why init resets all
        // per-spawn state.
        EnemyController.poolShrimp(this);
    }
}
