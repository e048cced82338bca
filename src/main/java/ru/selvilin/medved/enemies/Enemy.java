/*
 * Base for pooled, Box2D-backed enemies that are drawn with a Spine skeleton. The constructor
 * builds the skeleton and animation state once from per-type shared data. init must run before
 * each use from a pool: it creates a fresh body from the shared body definition and resets hit
 * points and flags. Each act measures the squared distance to the target and drops the enemy once
 * it drifts too far, then advances the tint and animation and places the skeleton at the actor
 * position. Subclasses drive movement through their own state machines, reading targetSqDist and
 * cachedVector. They end a life through removeBody, which keeps deathPlaceVector, and removeActor,
 * which returns the object to its pool.
 */
package ru.selvilin.medved.enemies;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import ru.selvilin.medved.ColorInterpolator;
import ru.selvilin.medved.MusicManager;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.physic.PhysicActor;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

abstract public class Enemy extends PhysicActor implements PhysicUtils.Destructable, PhysicUtils.Sortable {
    /**
     * Squared cutoff, compared with len2 to avoid a square root: a diagonal of 10 gives a 15-unit
     * cutoff, stored as 225.
     */
    private static final float deleteSqDist = ZimUtils.square(GameStage.maxVisibleDiagonal * 1.5f);

    /*-----------PUBLIC------*/
    public Body body;
    public final EnemyGlobalSharedData.EnemyType type;
    public EnemyGlobalSharedData enemyGlobalData;
    public EnemyGlobalSharedData.EnemyLocalSharedData enemyLocalData;
    public PhysicUtils.Target target;

    public final float damage;
    public final float velocity;

    public Skeleton skeleton;
    public AnimationState animationState;

    /**
     * Refreshed at the start of every act, before subclasses update their state machines, so their
     * distance checks see this frame's value.
     */
    protected float targetSqDist;
    protected int hitPoint;
    /**
     * Set by removeBody or removeActor and cleared only in init; subclasses use it to ignore
     * damage after death.
     */
    protected boolean deletedFlag;
    protected final int maxHitpoints;
    protected Vector2 cachedVector;
    protected Vector2 deathPlaceVector;

    /*------------PRIVATE----*/
    private boolean justDamaged;
    private ColorInterpolator colorInterpolator;
    /**
     * Random value in [0, 1), fixed at construction and kept across pool reuse; getHeightTag
     * returns it as the sort tag.
     */
    private float heightIndex;

    public Enemy(EnemyGlobalSharedData enemyGlobalData,
                 EnemyGlobalSharedData.EnemyLocalSharedData enemyLocalData,
                 EnemyGlobalSharedData.EnemyType type) {
        this.type = type;
        heightIndex = MathUtils.random();
        damage = enemyLocalData.descriptor.damage;
        velocity = enemyLocalData.descriptor.velocity;
        maxHitpoints = enemyLocalData.descriptor.maxHitpoints;

        this.enemyGlobalData = enemyGlobalData;
        this.enemyLocalData = enemyLocalData;
        cachedVector = new Vector2();
        deathPlaceVector = new Vector2();
        colorInterpolator = new ColorInterpolator();

        skeleton = new Skeleton(enemyLocalData.skeletonData);
        animationState = new AnimationState(enemyLocalData.animationStateData);
    }

    /**
     * Routes every Spine event on any track to the abstract event method; each call adds another
     * listener to the reused animation state, so subclasses call it once, from their constructor.
     */
    protected void addEventListener() {
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event e) {
                Enemy.this.event(e);
            }
        });
    }

    public void init(float posX, float posY, String appearAnimation, PhysicUtils.Target target) {
        // The body definition is shared by all enemies, so its position is overwritten just before
        // createBody, and the next init overwrites it again.
        BodyDef bodyDef = enemyGlobalData.bodyDef;

        bodyDef.position.set(posX, posY);
        body = GameStage.world.createBody(bodyDef);
        Fixture fixture = body.createFixture(enemyLocalData.fixtureDef);

        // Lets contact and query code map the fixture back to this enemy.
        fixture.setUserData(this);

        skeleton.setToSetupPose();

        deletedFlag = false;
        this.target = target;
        justDamaged = false;
        // Pooled objects keep their old values, so every per-life field is reset here.
        hitPoint = maxHitpoints;

        if (animationState != null) {
            animationState.update(0);
        }

        resetSmoother(posX, posY);
        colorInterpolator.reset();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        toTarget(cachedVector);
        targetSqDist = cachedVector.len2();

        // The deletedFlag check keeps an enemy that is already dying from being removed a second
        // time.
        if(targetSqDist >= deleteSqDist && !deletedFlag) {
            removeBody();
            removeActor();
            return;
        }

        colorInterpolator.update(delta);

        // Damage only sets a flag; the blink starts here on the next act, once per act however
        // many hits arrived.
        if (justDamaged) {
            justDamaged = false;
            colorInterpolator.blink();
        }

        animationState.update(delta);
        animationState.apply(skeleton);
        skeleton.setPosition(getX(), getY());
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The interpolator's tint is applied on each draw; the batch must be a PolygonSpriteBatch
        // or the cast fails.
        skeleton.setColor(colorInterpolator.getColor());
        enemyGlobalData.renderer.draw((PolygonSpriteBatch) batch, skeleton);
    }

    protected abstract void event(Event e);

    /**
     * After remove, the stage stops calling act on this actor; poolEntity then hands it back to
     * the controller's pool.
     */
    protected void removeActor() {
        deletedFlag = true;
        remove();
        poolEntity();
    }

    /**
     * Saves the last body position first, because getPhysicPosition and the explosion code read it
     * once body is null.
     */
    protected void removeBody() {
        deletedFlag = true;
        deathPlaceVector.set(body.getPosition());
        body.setUserData(true);
        body = null;
    }

    protected abstract void poolEntity();

    @Override
    protected Vector2 getPhysicPosition() {
        return body != null ? body.getPosition() : deathPlaceVector;
    }

    @Override
    public void onDamage(float damage, Actor sender, PhysicUtils.DamageType damageType) {
        if (damageType == PhysicUtils.DamageType.Physic) {
            float xBlood = MathUtils.random(getX() - 0.2f, getX() + 0.2f);
            float yBlood = MathUtils.random(getY() + 0.0f, getY() + 0.4f);

            VisualEffectsController.showBlood(xBlood, yBlood, sender.getRotation());
            MusicManager.play(MusicManager.SFX.BloodSplash);
        }

        justDamaged = true;
        // hitPoint is an int, so the compound assignment truncates: 10 minus 2.5 leaves 7, not
        // 7.5.
        hitPoint -= damage;
    }

    /**
     * Writes the target position into out, then subtracts the actor position, giving the vector
     * from this enemy to the target; out is returned.
     */
    protected Vector2 toTarget(Vector2 out) {
        return target.getTargetPosition(out).sub(getX(), getY());
    }

    protected void makeUnmovable(boolean unmovable) {
        body.setLinearVelocity(Vector2.Zero);
    }

    @Override
    public float getHeightTag() {
        return heightIndex;
    }
}
