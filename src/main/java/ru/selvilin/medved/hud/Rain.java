/*
 * Full-screen rain particle effect that exists only while particles are enabled in settings. As a
 * settings observer it creates and sizes the effect when particles are switched on, and disposes
 * it when they are switched off. resize reloads the effect from particles/rain and stretches
 * emitter width, emission and lifetime so the drops cover the whole screen. The effect advances by
 * the physics delta rather than the actor's delta.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicExtension;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.settings.SettingsController;
import ru.selvilin.medved.settings.SettingsObservable;

public class Rain extends Actor implements Disposable, PhysicUtils.Resizable, SettingsObservable.SettingsObserver
{
	private ParticleEffect effect;

	public Rain()
	{
		effect = null;
		SettingsController.addObserver(this);
		if (SettingsController.isParticlesEnabled())
			effect = new ParticleEffect();
	}

	@Override
	public void settingsChanged()
	{
		if (effect == null && SettingsController.isParticlesEnabled())
		{
			effect = new ParticleEffect();
			resize(MainClass.screenWidth, MainClass.screenHeight);
		}
		else
		if (effect != null && !SettingsController.isParticlesEnabled())
		{
			effect.dispose();
			effect = null;
		}
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		if (effect != null)
			effect.update(PhysicExtension.delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		if (effect != null)
			effect.draw(batch);
	}
	
	@Override
	public void dispose()
	{
		if (effect != null)
			effect.dispose();
		effect = null;
		SettingsController.removeObserver(this);
	}

	@Override
	public void resize(int width, int height)
	{
		if (effect != null)
		{
			effect.dispose();
			TextureAtlas atlas = ResourceManager.getParticlesAtlas();
			effect.load( Gdx.files.internal("particles/rain"), atlas);
// для дождя подгоним размеры
			ParticleEmitter.ScaledNumericValue spawnWidth = effect.getEmitters().first().getSpawnWidth();
			ParticleEmitter.ScaledNumericValue spawnEmission = effect.getEmitters().first().getEmission();
			ParticleEmitter.ScaledNumericValue lifeTime = effect.getEmitters().first().getLife();
			final float effectWidth = 1200;
			final float effectAngle = 250f;
			final float effectVelocity = 500f;
			final float effectLifeTimeMax = 2000f;
			final float effectLifeTimeMin = 1000f;
			// The vertical distance a drop falls over the longest lifetime, converting
			// milliseconds to seconds: 0.001 * 2000 * 500 * |sin 250°| ≈ 940 pixels.
			final float effectHeight = 0.001f * effectLifeTimeMax * effectVelocity * Math.abs(MathUtils.sinDeg(effectAngle));
			// Lifetimes are stretched by screen height over that distance; a height of 720 gives
			// about 0.77.
			float heightFactor = height / effectHeight;
			// Slanted drops drift sideways by height / |tan 250°| while falling, about 262 for
			// height 720, so the spawn line is widened by that much. With width 1280, widthFactor
			// is (1280 + 262) / 1200 ≈ 1.29.
			float space = height / (float)Math.abs(Math.tan(effectAngle * MathUtils.degreesToRadians));
			float widthFactor = (width + space) / effectWidth;
			effect.scaleEffect(MainClass.scaleFactor);
			spawnWidth.setHigh(effectWidth * widthFactor);
			// Emission grows with the same factor, keeping drop density per pixel of spawn width
			// unchanged.
			spawnEmission.setHigh(spawnEmission.getHighMin() * widthFactor, spawnEmission.getHighMax() * widthFactor);
			lifeTime.setHigh(effectLifeTimeMin * heightFactor / MainClass.scaleFactor, effectLifeTimeMax * heightFactor / MainClass.scaleFactor);
			// Drops spawn along the top edge, starting at x 0, with the spawn width extending to
			// the right.
			effect.setPosition(0,height);
			effect.reset();
		}
	}
}
