/*
 * A box2dLight cone light that a libGDX Pool can recycle. Its culling result is passed through its
 * own BlinkWrapper after the base test.
 */
package ru.selvilin.medved.lights;

import box2dLight.ConeLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.utils.Pool;

public class ZimConeLight extends ConeLight implements Pool.Poolable {
    public BlinkWrapper blinkWrapper = new BlinkWrapper();

    /**
     * Called by the pool when the light is freed: it clears the blink state and switches the light
     * off until it is taken again.
     */
    @Override
    public void reset() {
        blinkWrapper.reset();
        setActive(false);
    }

    @Override
    protected boolean cull() {
        // The base test sets culled; the blink wrapper then gives the final value.
        super.cull();
        culled = blinkWrapper.calcBlinkCulling(culled);
        return culled;
    }

    public ZimConeLight(RayHandler rayHandler, int rays) {
        super(rayHandler, rays, null, 15f, 0f, 0f, 0f, 0f);
    }

    public void setRaysNumber(int rays){
        setRayNum(rays);
    }
}
