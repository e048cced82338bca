/*
 * Holds the collision category bits and masks, the small interfaces that game objects implement,
 * and a listener that forwards Box2D contact events to Contactable fixture data. It also offers
 * two queries on GameStage.world. Both queries keep their inputs and results in static fields that
 * a shared callback reads, so one call must end before the next starts. Results stay valid only
 * until the next call.
 */
package ru.selvilin.medved.physic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.screens.gamescreen.GameStage;

public class PhysicUtils {
    /**
     * There is one category bit per object kind, and the trailing note gives the bit index:
     * TRIGGER_MASK 8 is bit 3.
     */
    public static final short HERO_MASK = 1;//0+
    public static final short ENEMY_MASK = 2;//1+
    public static final short WALL_MASK = 4;//2+
    public static final short BULLET_MASK = 16;//4+
    public static final short TRIGGER_MASK = 8;//3+
    public static final short LIGHT_MASK = 32;//5+

    /**
     * Categories that stop light rays, used as the lights' contact mask: static lights stop only
     * at walls (4), dynamic ones also at the hero and enemies (1|2|4 = 7).
     */
    public static final short STATIC_BLOCK_LIGHT_MASK = 4;
    public static final short DYNAMIC_BLOCK_LIGHT_MASK = 1|2|4;

    public static final short ENEMY_PART = 16|32;
    public static final short BLOCK_HEROBULLET_MASK = 2|4;
    public static final short BLOCK_HERO_MASK = 2|4|8|16|32;
    /**
     * 2|4|8|16|32 = 62 with bit 16 cleared gives 46, the hero mask without bullets.
     */
    public static final short BLOCK_HERO_DODGE_MASK = BLOCK_HERO_MASK & ~BULLET_MASK;
    public static final short BLOCK_ENEMY_MASK = HERO_MASK|ENEMY_MASK|ENEMY_PART|WALL_MASK;
    public static final short BLOCK_ENEMYBULLET_MASK = HERO_MASK|WALL_MASK;
    public static final short BLOCK_WALL_MASK = HERO_MASK|ENEMY_MASK|ENEMY_PART;


    /**
     * Dispatches on fixture user data, checking each side on its own. If both fixtures are
     * Contactable, both are called, and each gets its own fixture first as me.
     */
    public static class ListenerClass implements ContactListener{

        @Override
        public void beginContact(Contact contact) {
            Object userData = contact.getFixtureA().getUserData();
            if (userData instanceof Contactable)
                ((Contactable) userData).onContact(contact.getFixtureA(), contact.getFixtureB());

            userData = contact.getFixtureB().getUserData();
            if (userData instanceof Contactable)
                ((Contactable) userData).onContact(contact.getFixtureB(), contact.getFixtureA());
        }

        @Override
        public void endContact(Contact contact) {
            Object userData = contact.getFixtureA().getUserData();
            if (userData instanceof Contactable)
                ((Contactable) userData).onBreakContact(contact.getFixtureA(), contact.getFixtureB());

            userData = contact.getFixtureB().getUserData();
            if (userData instanceof Contactable)
                ((Contactable) userData).onBreakContact(contact.getFixtureB(), contact.getFixtureA());
        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {

        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {

        }
    }

    public interface FixedUpdatable{
        void fixedUpdate();
    }

    public interface Sortable{
        float getHeightTag();
    }

    public interface Target{
        Vector2 getTargetCenter(Vector2 out);
        Vector2 getTargetPosition(Vector2 out);
    }

    public interface Startable{
        void start();
    }

    public interface Resizable{
        void resize(int width, int height);
    }

    public interface Contactable {
        void onContact(Fixture me, Fixture other);
        void onBreakContact(Fixture me, Fixture other);
    }

    public enum DamageType{ Physic, Gas }

    public interface Destructable{
        void onDamage(float damage, Actor actor, DamageType damageType);
    }

    /**
     * The returned array is this one shared instance, and the next query clears it.
     */
    private static Vector2 lastPosition = new Vector2();
    private static float lastRadius;
    private static Array<Destructable> targets = new Array<Destructable>();
    private static QueryCallback callbackAABB = new QueryCallback() {

        @Override
        public boolean reportFixture(Fixture fixture) {
            Object userData = fixture.getUserData();
            if (!(userData instanceof Destructable)) return true;
            // The query box can hold fixtures outside the circle, so the body's position is tested
            // against the radius. With centre (0,0) and r = 2, a body at (1.5,1.5) is 2.12 away
            // and is skipped.
            if (lastPosition.dst(fixture.getBody().getPosition()) > lastRadius) return true;

            // One entry is added per matching fixture, so an object set on two fixtures in range
            // appears twice.
            targets.add((Destructable) userData);
            return true;
        }
    };

    public static Array<Destructable> getDestructableInRadius(float x, float y, float r){
        targets.clear();

        lastPosition.set(x, y);
        lastRadius = r;
        GameStage.world.QueryAABB(callbackAABB, x - r, y - r, x + r, y + r);

        return targets;
    }

    /**
     * State written by rayCast and read by the callback. callBackPoint holds the nearest wall hit
     * of the latest non-fast cast.
     */
    private static boolean callBackResult;
    private static float nearestFraction;
    private static boolean fast;
    private static Vector2 callBackPoint = new Vector2();

    /**
     * Valid only after a non-fast rayCast that returned true; otherwise this is the point from an
     * earlier ray.
     */
    public static void getLastRaycastPoint(Vector2 out){
        // A fast cast stops without storing a point, so a read after one is refused.
        if (fast) throw new RuntimeException("fast algorithm in raycasting prohibited");
        out.set(callBackPoint);
    }

    private static Vector2 raycastCachedVector1 = new Vector2();
    private static Vector2 raycastCachedVector2 = new Vector2();
    private static RayCastCallback rayCastCallback = new RayCastCallback() {

        // only walls are hit: -1 ignores the fixture, 0 stops at the first hit, 1 continues the ray
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
            // Any category containing bit 4 counts as a wall.
            if ((fixture.getFilterData().categoryBits & WALL_MASK) == 0)
                return -1f;

            // Fast mode only needs to know that a wall exists.
            if (fast){
                callBackResult = true;
                return 0f;//0f = fast algorithm
            }

            // Box2D does not report hits in ray order, so the smallest fraction is kept: walls
            // reported at 0.7 and then at 0.3 leave the 0.3 point.
            if (fraction < nearestFraction){
                nearestFraction = fraction;
                callBackResult = true;
                callBackPoint.set(point);
            }

            return 1f;
        }
    };
    /**
     * Returns whether a wall lies between the two points. With nearestFraction reset to
     * Float.MAX_VALUE, the first wall reported is always accepted, and the result stays false when
     * no wall is hit. Pass fast = false to read the point afterwards.
     */
    public static boolean rayCast(float x1, float y1, float x2, float y2, boolean fast){
        raycastCachedVector1.set(x1, y1);
        raycastCachedVector2.set(x2, y2);

        callBackResult = false;
        nearestFraction = Float.MAX_VALUE;
        PhysicUtils.fast = fast;

        GameStage.world.rayCast(PhysicUtils.rayCastCallback, raycastCachedVector1, raycastCachedVector2);

        return callBackResult;
    }
}
