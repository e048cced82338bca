/*
 * The point-light variant of `LightTrigger`. When the trigger needs a light, it takes one from
 * `LightController`'s static point pool and sets its radius, body position, blink sources and ray
 * count from the `LightDesc`. When the trigger releases the light, it returns it to that pool if
 * the pool still exists.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Pool;

import ru.selvilin.medved.terrain.LightDesc;

public class LightPointTrigger extends LightTrigger {

    public LightPointTrigger(World world, CircleShape shapeCircle, BodyDef bd, FixtureDef fDef, LightDesc ld, LightTriggerDelegate triggerDelegate) {
        super(world, shapeCircle, bd, fDef, ld, triggerDelegate);
    }

    @Override
    protected void createLightFromPool(Fixture f){
        // Requires lights to be enabled, otherwise the static pool is null; an empty pool creates
        // a new light.
        ZimPointLight pl = LightController.lightPointPool.obtain();
        pl.setDistance(lightDesc.radius);
        pl.setPosition(f.getBody().getPosition());
        pl.blinkWrapper.setDependantTile(lightDesc.tile);
        pl.blinkWrapper.setBlinkIntervals(lightDesc.blinkIntervals, loopDuration);
        pl.setRaysNumber(lightDesc.raysAmount);
        pl.setActive(true);
        light = pl;
    }

    @Override
    protected void sendToPool(){
        Pool<ZimPointLight> p = LightController.lightPointPool;
        if(p != null) {
            // Skipped once the controller has freed its pools, because `removeAll` has already
            // detached the light; the field is cleared either way.
            p.free((ZimPointLight) light);
        }
        light = null;
    }
}
