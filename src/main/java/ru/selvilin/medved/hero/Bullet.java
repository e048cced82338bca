/*
 * Pooled projectile that is both a stage actor drawn from an atlas region and a Box2D sensor body.
 * The static init() must run first: it creates the pool, measures each appearance in world units
 * and builds the shared shape, fixture and body templates. Each shot then takes a bullet from the
 * pool and calls init(params), which creates a fresh body and sets its speed and lifetime. act
 * keeps the sprite on the body and counts down the lifetime. A contact or the lifetime running out
 * calls selfDestroy, which hands the bullet back to the pool; static dispose() undoes init().
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.VisualEffectsController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

public class Bullet extends Actor implements PhysicUtils.Contactable {

    /**
     * Hitbox extents are measured from the body origin. init() turns them into a box with half
     * sizes 0.2 by 0.3 centred at (0, -0.15), so it spans x from -0.2 to 0.2 and y from -0.45 to
     * 0.15.
     */
    public static final float dxLeft = 0.2f;
    public static final float dxRight = 0.2f;
    public static final float dyBottom = 0.45f;
    public static final float dyTop = 0.15f;
    /**
     * Caller-filled description of one shot; init(params) reads every field, so one params object
     * can be refilled and reused between shots.
     */
    public static class BulletParams{
        public float x;
        public float y;
        public float rotation;
        public float velocity;
        public float damage;
        public short mask;
        public World world;
        public BulletApperance appearance;

        /**
         * Returns this so setting position and angle can be chained with other setup.
         */
        public BulletParams setPosition(float x,float y,float rotation){
            this.x = x;
            this.y = y;
            this.rotation = rotation;
            return this;
        }
    }

    /**
     * Each constant carries the geometry of its atlas region in world units; Bullet.init() fills
     * it, and act and draw read it.
     */
    public enum BulletApperance{
        Main,
        Red;
        private TextureRegion region;
        private float width;
        private float height;
        private float originX;
        private float originY;

        private void initWithRegion(TextureRegion region,float xDisp){
            this.region = region;
            // Turns atlas pixels into world units; a 32 pixel wide region becomes 0.5 units.
            width = region.getRegionWidth() * GameStage.SCREEN_TO_WORLD;
            height = region.getRegionHeight() * GameStage.SCREEN_TO_WORLD;
            // The origin is the region's right edge shifted by xDisp, centred vertically; act puts
            // this point on the body and draw rotates around it. For a 32 by 8 pixel region, Main
            // gets originX 0.5 - 0.5 = 0 and Red gets 0.5 - 0.2 = 0.3.
            originX =region.getRegionWidth() * GameStage.SCREEN_TO_WORLD + xDisp;
            originY =region.getRegionHeight() * 0.5f * GameStage.SCREEN_TO_WORLD;
        }
    }

    /**
     * Created in init() and nulled in dispose(); bullets are obtained from it and selfDestroy
     * frees them back into it.
     */
    public static Pool<Bullet> pool;


    private Body body;
    private float damage;
    private BulletApperance appearance;

    /**
     * Shared templates that init(params) changes on every shot; Box2D reads a definition only
     * while createBody or createFixture runs, so later changes leave existing bodies alone.
     */
    private static PolygonShape shape;
    private static FixtureDef fixtureDef;
    private static BodyDef bodyDef;

    private float LIFETIME;
    private float curLifeTime;

    /**
     * Must run before any bullet.init(params) call, since that uses the static shape, fixture and
     * body definitions built here.
     */
    public static void init() {
        pool = new Pool<Bullet>(){
            @Override
            protected Bullet newObject() {
                return new Bullet();
            }
        };
        TextureAtlas atlas = ResourceManager.getShootingAtlas();
        BulletApperance.Main.initWithRegion(atlas.findRegion("bullet"),-0.5f);
        BulletApperance.Red.initWithRegion(atlas.findRegion("sec_bullet"),-0.2f);

        shape = new PolygonShape();
        Vector2 sCenter = new Vector2(dxRight - dxLeft, dyTop - dyBottom);
        sCenter.scl(0.5f);
        shape.setAsBox((dxLeft + dxRight) * 0.5f, (dyTop + dyBottom) * 0.5f, sCenter, 0);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // As a sensor, the bullet reports contacts but gets no collision response, so it never
        // pushes or bounces off what it hits.
        fixtureDef.isSensor = true;
        fixtureDef.filter.categoryBits = PhysicUtils.BULLET_MASK;
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.fixedRotation = true;
}



    /**
     * A pooled bullet keeps values from its last use, so everything per shot, including the
     * lifetime counter and a new body, is reset here.
     */
    public void init(BulletParams params){
        this.damage = params.damage;
        this.curLifeTime = 0;
        setRotation(params.rotation);
        this.appearance = params.appearance;

        float cos = MathUtils.cosDeg(params.rotation);
        float sin = MathUtils.sinDeg(params.rotation);

        bodyDef.position.set(params.x ,params.y);
        // Continuous collision is turned on only above 15 units per second, where a fast body
        // could otherwise skip past thin bodies between steps.
        bodyDef.bullet = (params.velocity > 15);

        body = params.world.createBody(bodyDef);
        fixtureDef.filter.maskBits = params.mask;
        Fixture f = body.createFixture(fixtureDef);
        f.setUserData(this);

        body.setLinearVelocity(params.velocity * cos,params.velocity * sin);

        // The bullet lives as long as it takes to cover 14 units: at velocity 20 that is 0.7
        // seconds. A velocity of 0 gives Infinity, so such a bullet never expires by time.
        LIFETIME = 14 / params.velocity;

    }


    @Override
    public void act(float dt) {
        // Subtracting the origin puts the sprite's rotation point on the body position, matching
        // the origin draw rotates around.
        setPosition(body.getPosition().x - appearance.originX, body.getPosition().y -  appearance.originY);
        curLifeTime += dt;
        if (curLifeTime >= LIFETIME) selfDestroy();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(appearance.region,
                getX(),
                getY(),
                appearance.originX,
                appearance.originY,
                appearance.width,
                appearance.height,
                1,
                1,
                getRotation());
    }

    @Override
    public void onContact(Fixture thisFixture, Fixture fixture) {
        // The other fixture's user data identifies what was hit; anything that is not
        // Destructable, null included, gets an explosion at the body point instead of damage.
        Object object = fixture.getUserData();
        if (object instanceof PhysicUtils.Destructable) {
            ((PhysicUtils.Destructable) object).onDamage(damage, this, PhysicUtils.DamageType.Physic);
        } else {
            VisualEffectsController.showExplosion(getX() + appearance.originX, getY() + appearance.originY);
        }
        // The bullet is removed on every contact, hit or miss.
        selfDestroy();
    }

    @Override
    public void onBreakContact(Fixture thisFixture, Fixture fixture) {

    }

    private void selfDestroy() {
        // The null check makes a second call harmless, as when a contact and lifetime expiry land
        // in the same frame or two contacts arrive together. The Box2D body is not destroyed here;
        // it is only tagged with user data true before the reference is dropped, then the actor
        // leaves its stage and returns to the pool.
        if (body != null) {
            body.setUserData(true);

            body = null;
            remove();
            pool.free(this);
        }
    }

    /**
     * Undoes init(), so Bullet.init() must run again before any further shot; shape.dispose frees
     * the native polygon, and shape is unusable after it.
     */
    public static void dispose() {
        BulletApperance.Main.region = null;
        BulletApperance.Red.region = null;
        pool.clear();
        pool = null;
        bodyDef = null;
        fixtureDef = null;
        shape.dispose();
        shape = null;
    }

}
