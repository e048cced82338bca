/*
 * Health bar whose filler width tracks current life out of 100, drawn over a nine-patch
 * background. The last constructed bar is kept in a static field that substractLife, addLife and
 * isLifeFull use. reset must run before the first draw because it creates the background. It runs
 * again on resize to rescale both images and place them in the top-left corner.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;

public class Healthbar extends Actor implements Disposable
{
	public static Healthbar instance;
	private static final float maxLife = 100;
	private static final float maxFillerWidth = 200;

	private TextureAtlas atlas;
	private Image filler;
	private Image background;
	private float curLife;

	
	public Healthbar(TextureAtlas atlas)
	{
		instance = this;
		curLife = maxLife;
		this.atlas = atlas;
		filler = new Image(atlas.findRegion("healthfiller"));
		filler.setWidth(maxFillerWidth);
	} 
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		background.draw(batch, parentAlpha);
		filler.draw(batch, parentAlpha);
	}
	
	public float reset(int width, int height)
	{
		NinePatch patch = atlas.createPatch("healthbar");
		patch.scale(MainClass.scaleFactor, MainClass.scaleFactor);
		background = new Image(patch);
		background.setWidth(210 * MainClass.scaleFactor);
		background.setPosition(30 * MainClass.scaleFactor, height - background.getHeight() - 30 * MainClass.scaleFactor);
		filler.setScale(MainClass.scaleFactor);
		filler.setPosition(background.getX() + 5 * MainClass.scaleFactor, background.getY() + 6 * MainClass.scaleFactor);
		// Returns the background's right edge x, so other HUD elements can be laid out after it.
		return background.getX() + background.getWidth();
	}
	
	public static boolean substractLife(float amount)
	{
		// Life is clamped at zero and the filler width is proportional: 75 life gives 200 * 0.75 =
		// 150 unscaled. The method returns true once life reaches 0.
		instance.curLife = Math.max(instance.curLife - amount, 0);
		instance.filler.setWidth(maxFillerWidth * (instance.curLife / maxLife));
		return instance.curLife == 0;
	}

	public static void addLife(float amount)
	{
		// Capped at maxLife, so healing beyond full has no effect.
		instance.curLife = Math.min(instance.curLife + amount, maxLife);
		instance.filler.setWidth(maxFillerWidth * (instance.curLife / maxLife));
	}

	public static boolean isLifeFull()
	{
		return instance.curLife >= maxLife;
	}

	@Override
	public void dispose()
	{
		instance = null;
	}
}
