/*
 * Plays short sprite animations for bullet impacts and blood splashes as a scene2d actor, with
 * static showExplosion and showBlood adding effects through the latest instance. Each effect is a
 * pooled EffectDesc holding position, rotation, elapsed time and an EffectType whose animation the
 * constructor builds from the particles atlas, so that atlas must be loaded first. act advances
 * each effect and returns finished ones to the pool; draw renders each current frame through
 * ZimRegion.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public class VisualEffectsController extends Actor implements Disposable {

    private static VisualEffectsController instance;

    private Pool<EffectDesc> pool;

    private Array<EffectDesc> descArray;

    public VisualEffectsController() {
        instance = this;

        TextureAtlas atlas = ResourceManager.getParticlesAtlas();
        // Unordered, so removeIndex fills the gap with the last element instead of shifting the
        // rest.
        descArray = new Array<>(false, 8);

        Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions("bullet_impact");
        Array<ZimRegion> zimRegions = new Array<>(regions.size);
        for (TextureAtlas.AtlasRegion region : regions) {
            // Impact frames are centred on the hit point.
            zimRegions.add(new ZimRegion(region, Align.center));
        }
        // Each frame lasts 1/30 s, and the animation stored on the enum constant is shared by
        // every effect of that type.
        EffectType.Explosion.animation = new Animation(1f / 30f, zimRegions);

        regions = atlas.findRegions("bloodsplash");
        zimRegions = new Array<>(regions.size);
        for (TextureAtlas.AtlasRegion region : regions) {
            // Blood frames are anchored at the middle of their left edge, so the splash extends
            // out from the hit point along its rotation.
            zimRegions.add(new ZimRegion(region, Align.left));
        }
        EffectType.Blood1.animation = new Animation(1f / 30f, zimRegions);

        regions = atlas.findRegions("bloodsplash02");
        zimRegions = new Array<>(regions.size);
        for (TextureAtlas.AtlasRegion region : regions) {
            zimRegions.add(new ZimRegion(region, Align.left));
        }
        EffectType.Blood2.animation = new Animation(1f / 30f, zimRegions);

        pool = new Pool<EffectDesc>() {
            @Override
            protected EffectDesc newObject() {
                return new EffectDesc();
            }
        };
        //pool initialize
        for (int i = 0; i < 8; i++) {
            // Eight free descriptors are made up front so the first effects do not allocate.
            pool.free(new EffectDesc());
        }
    }

    @Override
    public void act(float delta) {
        // Going backwards over the unordered array still visits each effect once, because the
        // element swapped into slot i is the already visited last one.
        for (int i = descArray.size - 1; i >= 0; i--) {
            EffectDesc effect = descArray.get(i);
            effect.stateTime += delta;
            if (effect.type.animation.isAnimationFinished(effect.stateTime)) {
                pool.free(descArray.removeIndex(i));
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        for (EffectDesc effect : descArray) {
            // Looping lookup; act removes finished effects, so normally only frames inside the
            // animation are shown.
            ZimRegion regionToDraw = (ZimRegion) effect.type.animation.getKeyFrame(effect.stateTime, true);
            regionToDraw.draw(batch, effect.positionX, effect.positionY, effect.rotation);
        }
    }

    public static void showExplosion(float x, float y) {
        EffectDesc effect = instance.pool.obtain();
        effect.positionX = x;
        effect.positionY = y;
        // Explosions get a random spin so repeated impacts do not all look the same.
        effect.rotation = MathUtils.random(0f, 360f);
        effect.stateTime = 0;
        effect.type = EffectType.Explosion;
        instance.descArray.add(effect);
    }

    public static void showBlood(float x, float y, float angle) {
        EffectDesc effect = instance.pool.obtain();
        effect.positionX = x;
        effect.positionY = y;
        effect.rotation = angle;
        effect.stateTime = 0;
        // Either blood animation is picked with equal chance.
        effect.type = MathUtils.randomBoolean() ? EffectType.Blood1 : EffectType.Blood2;
        instance.descArray.add(effect);
    }

    @Override
    public void dispose() {
        // The animations live on the enum constants and outlive this instance, so they are cleared
        // here and a new controller rebuilds them.
        instance = null;
        EffectType.Blood1.animation = null;
        EffectType.Blood2.animation = null;
        EffectType.Explosion.animation = null;
    }

    private enum EffectType {
        Explosion,
        Blood1,
        Blood2;

        Animation animation;
    }

    private static class EffectDesc {
        public float positionX;
        public float positionY;
        public float rotation;
        public float stateTime;
        public EffectType type;
    }
}
