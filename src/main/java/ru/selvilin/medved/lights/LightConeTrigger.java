/*
 * The cone variant of `LightTrigger`. When the trigger needs a light, it takes one from
 * `LightController`'s static cone pool and configures it from its `LightDesc`: radius, body
 * position, blink sources, ray count, direction and cone angle. When the trigger releases the
 * light, it returns it to that pool if the pool still exists.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.terrain.LightDesc;

public class LightConeTrigger extends LightTrigger {
    public LightConeTrigger(World world, CircleShape shapeCircle, BodyDef bd, FixtureDef fDef, LightDesc ld, LightTriggerDelegate triggerDelegate) {
        super(world, shapeCircle, bd, fDef, ld, triggerDelegate);
    }

    @Override
    protected void createLightFromPool(Fixture f){
        // The pool is non-null only while lights are enabled; an empty pool creates a new light.
        ZimConeLight cl = LightController.lightConePool.obtain();

        cl.setDistance(lightDesc.radius);
        cl.setPosition(f.getBody().getPosition());
        cl.blinkWrapper.setDependantTile(lightDesc.tile);
        // `loopDuration` is an inherited field that must be non-zero if the interval table is
        // non-null.
        cl.blinkWrapper.setBlinkIntervals(lightDesc.blinkIntervals, loopDuration);
        cl.setRaysNumber(lightDesc.raysAmount);
        cl.setActive(true);
        cl.setDirection(lightDesc.coneParams.direction);
        cl.setConeDegree(lightDesc.coneParams.coneAngle);

        // Kept in the inherited field that `sendToPool` casts back.
        light = cl;
    }


    @Override
    protected void sendToPool(){
        Pool<ZimConeLight> p = LightController.lightConePool;
        // The pool is null after `LightController.free`, whose `removeAll` has already dropped the
        // light, so the reference is simply cleared.
        if(p != null) {
            p.free((ZimConeLight) light);
        }
        light = null;
    }
}
