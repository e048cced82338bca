/*
 * Creates a sensor over the level's finish zone and reports game events to a delegate. When
 * something touches the sensor, the delegate is told the level is finished, with the level number
 * given at construction. heroDead reports game over through the same delegate after a delay.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import ru.selvilin.medved.physic.PhysicUtils;

public class EventController implements PhysicUtils.Contactable {

    private int levelNumber;
    private EventControllerDelegate delegate;

    public EventController(World world, Array<Rectangle> finishZones, EventControllerDelegate delegate, int levelNumber){

        this.levelNumber = levelNumber;
        this.delegate = delegate;

        // Only the first rectangle is used; with no zones no sensor is made, and onContact is
        // never reached through a finish fixture.
        if (finishZones.size > 0) {

            PolygonShape shape = new PolygonShape();

            Rectangle finishShape = finishZones.get(0);

            BodyDef bdef = new BodyDef();
            bdef.type = BodyDef.BodyType.StaticBody;
            // The rectangle's x and y become the body origin, and setAsBox centres the box there,
            // so they act as the zone's centre, not its corner.
            bdef.position.set(finishShape.x, finishShape.y);

            // setAsBox takes half extents, so halving the rectangle's size gives a box of its full
            // width and height.
            shape.setAsBox(finishShape.width * 0.5f, finishShape.height * 0.5f);

            FixtureDef fdef = new FixtureDef();
            fdef.shape = shape;
            fdef.isSensor = true;
            // The sensor is a trigger that only collides with the hero.
            fdef.filter.categoryBits = PhysicUtils.TRIGGER_MASK;
            fdef.filter.maskBits = PhysicUtils.HERO_MASK;

            Body body = world.createBody(bdef);
            Fixture f = body.createFixture(fdef);
            // Box2D copies the shape into the fixture, so the shape can be freed as soon as the
            // fixture exists.
            shape.dispose();

            f.setUserData(this);
        }
    }

    public void heroDead(){
        // Reports game over 4 seconds after death; the task is not kept, so it cannot be cancelled,
        // and a GameScreen disposed by then ignores it.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                delegate.ec_gameOver();
            }
        }, 4f);
    }

    //
    //contact delegate methods
    //

    @Override
    public void onContact(Fixture f, Fixture anotherF) {
        // Every reported contact calls the delegate, so each new touch reports the finish again.
        delegate.ec_levelFinished(levelNumber);
    }

    /**
     * Leaving the finish zone has no effect.
     */
    @Override
    public void onBreakContact(Fixture f, Fixture anotherF) {

    }

    //
    //have to implement this interface in parent
    //

    public interface EventControllerDelegate {

        void ec_levelFinished(int levelNumber);
        void ec_gameOver();
    }
}
