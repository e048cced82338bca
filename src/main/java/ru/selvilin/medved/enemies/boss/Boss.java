/*
 * Drives a boss actor through three behaviour states with a gdx-ai state machine, tying together a
 * Spine skeleton, a set of Box2D bodies that follow its bones, and a phase-one strategy.
 * Construction reads parameters.json and builds the body wrapper first, because its attachment
 * loader is needed to read the monster skeleton; the strategy and the bodies come after. Each act
 * call steps the state machine, then the skeleton, then the bodies, so the bodies follow bone
 * transforms computed in the same frame. The state moves from GIRL to MUTATING when the target
 * comes close, and to PHASE_1 when the mutation animation reports its end.
 */
package ru.selvilin.medved.enemies.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;

public class Boss extends Actor implements PhysicUtils.Sortable {
    private Vector2 cachedVector = new Vector2();

    private PhysicUtils.Target target;
    public PhysicBodyWrapper physicBodyWrapper;
    public SkeletonWrapper skeletonWrapper;
    private StrategyPhase1 strategyPhase1;
    private DefaultStateMachine<Boss> fsm;

    public Boss(PhysicUtils.Target target, float posX, float posY, EnemyGlobalSharedData sharedData) {
        JsonReader jsonreader = new JsonReader();
        JsonValue jsonRoot = jsonreader.parse(Gdx.files.internal("enemies/boss/parameters.json")),
                jsonColliders = jsonRoot.get("colliders"),
                jsonPhase1 = jsonRoot.get("phase1");

        this.target = target;
        physicBodyWrapper = new PhysicBodyWrapper();

        AtlasAttachmentLoader atlasLoader = physicBodyWrapper.loadResources();
        skeletonWrapper = new SkeletonWrapper(posX, posY, sharedData.renderer, atlasLoader);

        // The order here matters: the strategy needs the neck bone from the skeleton, and
        // generateBodies needs both the monster skeleton and the strategy, which becomes the weak
        // point's damage receiver.
        strategyPhase1 = new StrategyPhase1(this, target, skeletonWrapper.getNeckBaseBone(), jsonPhase1);
        physicBodyWrapper.generateBodies(skeletonWrapper.getMonsterSkeleton(), strategyPhase1, jsonColliders);

        fsm = new DefaultStateMachine<>(this);
        // setInitialState only records the state, so enter is called by hand to run GIRL's entry
        // step.
        fsm.setInitialState(BossState.GIRL);
        fsm.getCurrentState().enter(this);

        // mutationEnded is the only way out of MUTATING: it switches to PHASE_1, whose enter
        // starts the strategy's attack cycle, while the strategy itself receives the hit and
        // scream callbacks.
        skeletonWrapper.setDelegates(new SkeletonWrapper.SkeletonMutationDelegate() {
            @Override
            public void mutationEnded() {
                fsm.changeState(BossState.PHASE_1);
            }
            @Override
            public void deathEndedPhase1() {
                System.out.println("death ended");
            }
        }, strategyPhase1);

        setPosition(posX, posY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        fsm.update();
        skeletonWrapper.update(delta);
        physicBodyWrapper.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The cast requires the stage to draw with a PolygonSpriteBatch; any other Batch fails
        // here.
        skeletonWrapper.draw((PolygonSpriteBatch) batch);
    }

    /**
     * Returns the squared distance from the boss position to the target, reusing cachedVector so
     * no vector is allocated per call.
     */
    private float getTargetDist2() {
        return target.getTargetPosition(cachedVector).sub(getX(), getY()).len2();
    }

    @Override
    public float getHeightTag() {
        return 1f;
    }


    private static enum BossState implements State<Boss> {
        GIRL() {
            @Override
            public void enter(Boss entity) {

            }
            @Override
            public void update(Boss entity) {
                // 25 is a squared distance, so mutation starts once the target is within 5 units;
                // an offset of (3, 4) gives exactly 25 and triggers it.
                if (entity.getTargetDist2() <= 25f) entity.fsm.changeState(MUTATING);
            }
            @Override
            public void exit(Boss entity) {

            }
            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        }, MUTATING() {
            @Override
            public void enter(Boss entity) {
                // MUTATING stays until SkeletonWrapper reports the end of the mutate animation
                // through the delegate set in the constructor.
                entity.skeletonWrapper.startMutating();
            }
            @Override
            public void update(Boss entity) {
            }
            @Override
            public void exit(Boss entity) {

            }
            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        }, PHASE_1() {
            @Override
            public void enter(Boss entity) {
                entity.strategyPhase1.onStart();
            }
            @Override
            public void update(Boss entity) {
                entity.strategyPhase1.update(PhysicExtension.delta);
            }
            @Override
            public void exit(Boss entity) {

            }
            @Override
            public boolean onMessage(Boss entity, Telegram telegram) {
                return false;
            }
        };
    }


    public static interface Strategy extends PhysicUtils.Destructable {
        void onStart();
        void update(float delta);
    }
}
