/*
 * A box2dLight point light that a libGDX Pool can recycle. Its culling result is passed through
 * its own BlinkWrapper after the base test.
 */
package ru.selvilin.medved.lights;

import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.utils.Pool;

public class ZimPointLight extends PointLight implements Pool.Poolable {
    public BlinkWrapper blinkWrapper = new BlinkWrapper();

    /**
     * Called by the pool on free: it clears the blink state and deactivates the light until reuse.
     */
    @Override
    public void reset() {
        blinkWrapper.reset();
        setActive(false);
    }

    @Override
    protected boolean cull() {
        // The base test sets culled, and the blink wrapper decides the final value.
        super.cull();
        culled = blinkWrapper.calcBlinkCulling(culled);
        return culled;
    }

    public ZimPointLight(RayHandler rayHandler, int rays) {
        super(rayHandler, rays);
    }

    public void setRaysNumber(int rays){
        setRayNum(rays);
    }
}
