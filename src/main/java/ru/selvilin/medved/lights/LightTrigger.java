package ru.selvilin.medved.lights;

import box2dLight.PositionalLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.SuperClass;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.terrain.LightDesc;

/**
 * Triggers live only as long as their light: update fades the light in while a contact lasts,
 * fades it out after, and reports removal once the light is fully dark.
 */
@SuppressWarnings("UnusedParameters")
public abstract class LightTrigger implements PhysicUtils.Contactable, Disposable{
    /**
     * Class for smooth light appearing
     */
    private static class LightSmoother {
        /**
         * Factor units per second, so a full fade in or out takes one second at this rate.
         */
        private static final float growthVelocity = 1f;

        public float factor = 0f;
        /**
         * Starts true so the first update after creation pushes a color to the light.
         */
        public boolean changed = true;
        private boolean growth = false;

        /**
         * Moves factor toward 1 while growing and toward 0 otherwise, clamped to [0, 1]; changed
         * is false once the target is reached, e.g. 0.95 + 1 * 0.1 clamps to 1.
         */
        public void update(float deltaTime){
            if (growth && factor < 1f){
                factor = Math.min(factor + growthVelocity * deltaTime, 1f);
                changed = true;
            }else if(!growth && factor > 0f){
                factor = Math.max(factor - growthVelocity * deltaTime, 0f);
                changed = true;
            }else changed = false;
        }

        public void grow(boolean grow) {
            growth = grow;
        }
    }

    /**
     * Class for subscribing to the trigger activation event
     */
    public interface LightTriggerDelegate{
        void triggerActivated(LightTrigger trigger);
    }

    private LightTriggerDelegate delegate;
    protected int loopDuration;
    private LightSmoother lightSmoother;
    private Body body;
    protected LightDesc lightDesc;
    protected PositionalLight light;

    @SuppressWarnings("unused")
    public LightTrigger(World world, CircleShape circleShape, BodyDef bodyDef, FixtureDef fixtureDef, LightDesc lightDesc, LightTriggerDelegate delegate) {
        this.delegate = delegate;
        this.lightDesc = lightDesc;
        loopDuration = 0;
        lightSmoother = new LightSmoother();

        // Total length of one blink cycle, the sum of all intervals; stays 0 when there are no
        // intervals.
        if (lightDesc.blinkIntervals != null)
            for (int x : lightDesc.blinkIntervals){
                loopDuration += x;
            }

        // The sensor radius is the light radius plus a border, but never smaller than
        // lightCenterDist, so small lights still have a usable trigger area.
        circleShape.setRadius(Math.max(lightDesc.radius + SuperClass.lightBorderDist, SuperClass.lightCenterDist));
        bodyDef.position.set(lightDesc.position);

        body = world.createBody(bodyDef);
        Fixture fixture = body.createFixture(fixtureDef);
        // The contact listener finds this trigger through the fixture's user data, so it has to be
        // set before any contact can be reported.
        fixture.setUserData(this);
    }

    protected abstract void createLightFromPool(Fixture contactFixture);
    protected abstract void sendToPool();

    /**
     * One shared scratch color for all triggers, so update must not be called from more than one
     * thread.
     */
    private static Color cachedColor = new Color();
    /**
     * updates the light
     * @param deltaTime time elapsed since the previous update
     * @return true if should be removed (disabled)
     */
    public boolean update(float deltaTime){
        lightSmoother.update(deltaTime);

        // A contact that began and ended before this update leaves the factor at 0 unchanged; its
        // light still goes back.
        if (lightSmoother.changed || lightSmoother.factor <= 0.0f){
            // Scaling the whole color, alpha included, by factor is what makes the light fade.
            cachedColor.set(lightDesc.color).mul(lightSmoother.factor);
            light.setColor(cachedColor);

            // Returning to the pool ends the trigger's activity, so a light that has already gone
            // dark is not sent twice.
            if (lightSmoother.factor <= 0.0f){
                sendToPool();
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public void onContact(Fixture me, Fixture other) {
        // A disposed trigger's body lingers until GameStage.act removes it; it takes no contact.
        if (body.getUserData() != null) return;
        // A repeated contact while the trigger holds a light only reverses the fade; a new light
        // is taken from the pool only when it holds none.
        lightSmoother.grow(true);
        if (light != null) return;

        createLightFromPool(me);

        // The delegate is notified only when a fresh light is created, not on every contact.
        delegate.triggerActivated(this);

        lightSmoother.grow(true);

        // Off is x-ray: no shadows are cast. Static casts shadows from walls only, and Dynamic
        // also casts from heroes and enemies and recalculates every frame.
        switch (lightDesc.shadowType){
            case Off:
                light.setStaticLight(true);
                light.setContactFilter(PhysicUtils.LIGHT_MASK, (short)-1, PhysicUtils.STATIC_BLOCK_LIGHT_MASK);
                light.setXray(true);
                break;
            case Static:
                light.setXray(false);
                light.setStaticLight(true);
                light.setContactFilter(PhysicUtils.LIGHT_MASK, (short)-1, PhysicUtils.STATIC_BLOCK_LIGHT_MASK);
                break;
            case Dynamic:
                light.setXray(false);
                light.setStaticLight(false);
                light.setContactFilter(PhysicUtils.LIGHT_MASK, (short)-1, PhysicUtils.DYNAMIC_BLOCK_LIGHT_MASK);
                break;
        }
    }

    @Override
    public void onBreakContact(Fixture me, Fixture other) {
        // Starts the fade-out; update frees the light once the factor reaches 0.
        lightSmoother.grow(false);
    }

    @Override
    public void dispose() {
        // Marks the body through its user data rather than destroying it here.
        body.setUserData(true);
    }
}
