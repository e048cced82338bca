/*
 * Actor whose drawn position follows a physics position through a Smoother. fixedUpdate hands the
 * latest physics position to the smoother as its target on each step. act advances the smoother by
 * frame time and copies its output to the actor.
 */
package ru.selvilin.medved.physic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.Smoother;

public abstract class PhysicActor extends Actor implements PhysicUtils.FixedUpdatable{
    private Smoother smoother;

    public PhysicActor() {
        this(0f, 0f);
    }

    public PhysicActor(float startX, float startY) {
        smoother = new Smoother(startX, startY);
    }

    protected abstract Vector2 getPhysicPosition();
    /**
     * Moves the smoother straight to a point, for teleports that should not be eased.
     */
    protected void resetSmoother(float x, float y)
    {
        smoother.reset(x, y);
    }

    @Override
    public void fixedUpdate() {
        Vector2 p = getPhysicPosition();
        smoother.setValue(p.x, p.y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        smoother.update(delta);

        setPosition(smoother.getX(), smoother.getY());
    }
}
