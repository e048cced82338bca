/*
 * Runs pooled shell particle effects as a scene2d actor that updates, draws and recycles them,
 * with a static spawnShell entry point reached through the latest instance. The effects list
 * doubles as the on/off flag: it is null while particles are disabled in settings, and
 * settingsChanged builds or tears down the template, pool and list when that setting flips. A
 * Particles must be built after the particles atlas is loaded, and spawnShell must only run
 * between construction and dispose.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;

public class Particles extends Actor implements Disposable, SettingsObservable.SettingsObserver {

    /**
     * Set by the constructor and cleared in dispose; spawnShell dereferences it.
     */
    private static Particles instance;

    private ParticleEffect shellEffect;

    private ParticleEffectPool shellEffectsPool;

    private Array<ParticleEffectPool.PooledEffect> effects;

    public Particles() {
        instance = this;
        SettingsController.addObserver(this);
        effects = null;
        if (SettingsController.isParticlesEnabled()) {
            initialize();
        }
    }

    private void initialize() {
        effects = new Array<>();

        TextureAtlas atlas = ResourceManager.getParticlesAtlas();

        shellEffect = new ParticleEffect();
        shellEffect.load(Gdx.files.internal("particles/shell"), atlas);
        shellEffect.scaleEffect(GameStage.SCREEN_TO_WORLD);
        // The pool copies shellEffect, starts with room for 5 free effects and keeps at most 10
        // freed ones.
        shellEffectsPool = new ParticleEffectPool(shellEffect, 5, 10);
    }

    @Override
    public void settingsChanged() {
        // The null checks make this act only on a real change, so it never builds twice while
        // enabled or frees twice while disabled.
        if ((effects == null) && SettingsController.isParticlesEnabled()) {
            initialize();
        } else if ((effects != null) && !SettingsController.isParticlesEnabled()) {
            free();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (effects != null) {
            // Walks backwards so removeIndex on a finished effect cannot shift an unvisited one
            // into the current slot.
            for (int i = effects.size - 1; i >= 0; i--) {
                ParticleEffectPool.PooledEffect effect = effects.get(i);
                effect.update(delta);
                if (effect.isComplete()) {
                    // Returns the finished effect to its pool so a later spawnShell can reuse it.
                    effect.free();
                    effects.removeIndex(i);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (effects != null) {
            for (ParticleEffectPool.PooledEffect effect : effects) {
                effect.draw(batch);
            }
        }
    }

    public static void spawnShell(float posX, float posY) {
        // Does nothing while particles are disabled.
        if (instance.effects != null) {
            ParticleEffectPool.PooledEffect effect = instance.shellEffectsPool.obtain();
            effect.setPosition(posX, posY);
            instance.effects.add(effect);
        }
    }

    @Override
    public void dispose() {
        if (effects != null) {
            free();
        }
        instance = null;
        SettingsController.removeObserver(this);
    }

    private void free() {
        shellEffectsPool.clear();
        shellEffectsPool = null;
        effects.clear();
        effects = null;
        shellEffect.dispose();
    }

    /**
     * Centres the first emitter's high angle range on angle while keeping its half-width: with
     * highMin 80 and highMax 100 the amplitude is 10, so angle 30 sets high to 40 and 20 and low
     * to 30.
     */
    private static void rotateEffect(ParticleEffectPool.PooledEffect effect, float angle) {
        ParticleEmitter.ScaledNumericValue val = effect.getEmitters().first().getAngle();
        float amplitude = (val.getHighMax() - val.getHighMin()) / 2;
        float h1 = angle + amplitude;
        float h2 = angle - amplitude;
        val.setHigh(h1, h2);
        val.setLow(angle);
    }
}
