/*
 * Base class for static Box2D sensor regions built from an ArenaDesc. When the hero touches one,
 * the subclass's onContact runs; subclasses that spawn over time also override update. The body,
 * shape and fixture definitions are static and shared, so init must run before any Arena is built
 * and dispose after the last one. Each constructor overwrites the shared position and box size
 * before creating its own body.
 */
package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.ArenaDesc;

/**
 * Invisible sensor region that starts enemy spawning once the hero enters it.
 */
public abstract class Arena implements PhysicUtils.Contactable {
    private static BodyDef bodyDef;
    private static PolygonShape shape;
    private static FixtureDef fixtureDef;

    public static void init() {
        bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        shape = new PolygonShape();
        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        // Trigger sensor that only reports contacts with the hero.
        fixtureDef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
        fixtureDef.filter.maskBits = PhysicUtils.HERO_MASK;
    }

    protected EnemyController enemyController;
    protected Array<ArenaDesc.EnemyDesc> enemiesToSpawn;
    private Body body;

    public Arena(ArenaDesc desc, EnemyController enemyController) {
        this.enemyController = enemyController;
        this.enemiesToSpawn = desc.enemies;
        // desc.shape must be a Rectangle. Its x and y become the body position, which is the
        // centre of the box, while setAsBox takes half extents: a 4x2 rectangle gives half sizes 2
        // and 1.
        final Rectangle rect = (Rectangle)desc.shape;
        bodyDef.position.set(rect.x, rect.y);
        shape.setAsBox(rect.width*.5f, rect.height*.5f);
        body = GameStage.world.createBody(bodyDef);
        final Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(this);

        // An empty enemy list is only logged; the arena is still created.
        if(enemiesToSpawn.size == 0) System.out.println("ERROR: there are no enemies for an unnamed arena");
    }

    /** @return true if all arena has been spawned */
    public boolean update(float delta) {
        // The base version throws, so update may only be called on subclasses that override it.
        throw new RuntimeException("override me");
    }

    public static void dispose() {
        bodyDef = null;
        // The shape holds native memory and must be disposed explicitly.
        shape.dispose();
        shape = null;
        fixtureDef = null;
    }

    @Override
    public void onBreakContact(Fixture contact, Fixture other) {}
    @Override
    public abstract void onContact(Fixture contact, Fixture other);

    /** flags the body for removal and drops the reference to it */
    protected void removeBody() {
        // The body is flagged through its user data rather than destroyed here. Because the field
        // is then nulled, a second call throws NullPointerException.
        body.setUserData(true);
        body = null;
    }
}
