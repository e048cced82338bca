/*
 * Shows the active weapon's icon with a loaded/reserve ammo label beside it. The constructor
 * stores itself in a static field, so the static setAmount and setWeaponImage calls from game code
 * update the most recently built HUD. reset places the icon near the top edge and the label to its
 * right.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.hero.Weapon;

public class BulletsHUD extends Group implements Disposable
{
	private static BulletsHUD instance;
	private Skin skin;
	private Image image;
	private Label label;
	
	public BulletsHUD(Skin skin, Weapon firstWeapon)
	{
		this.skin = skin;
		setTransform(false);
		instance = this;
// create resield actors
		image = new Image();
		label = new Label("", skin);
// add reseived actors
		addActor(image);
		addActor(label);
// initialize
		instanceSetWeapon(firstWeapon);
		setAmount(firstWeapon.bulletsMazagineAmount, firstWeapon.outBulletsAmount);
	}

	public void reset(Float leftNeighbour, int width, int height)
	{
		float topImagePadding = 20;
		float leftLabelPadding = 8;
		// The icon sits topImagePadding below the top edge, both scaled. Example: height 720, icon
		// height 32 and scale 1 give 720 - 52 = 668.
		float imageY = height - (image.getHeight() + topImagePadding) * MainClass.scaleFactor;
	    // With no neighbour x, only Y is updated and the current x, scale and font scaling are
	    // kept; a weapon image change takes this path.
	    if (leftNeighbour != null)
	    {
		    float leftImagePadding = 20;
	    	float imageX = leftNeighbour + MainClass.scaleFactor * leftImagePadding;
			image.setScale(MainClass.scaleFactor);
			image.setPosition(imageX, imageY);

			float textScale = 0.7f;
			label.setFontScale(MainClass.scaleFactor * textScale);
// MainClass.scaleFactor тут не опиюка, а просто нам не важно какой текст и тем самым хотим, чтобы он масштабировался
// теми же темпами, что и весь интерфейс.
			label.setScaleX(MainClass.scaleFactor);
		}
		else
		image.setY(imageY);
		label.setHeight(image.getHeight() * MainClass.scaleFactor);
		// The label goes leftLabelPadding to the right of the icon's scaled width and takes the
		// icon's scaled height, so it lines up with the icon.
		label.setPosition(image.getX() + ((image.getWidth() + leftLabelPadding) * MainClass.scaleFactor), imageY);
	}

	public static void setAmount(int availableAmount, int totalAmount)
	{
		// The text reads loaded/reserve, for example 22/10.
		instance.label.setText(availableAmount + "/" + totalAmount);
	}

	public static void setWeaponImage(Weapon weapon)
	{
		instance.instanceSetWeapon(weapon);
	}

	private void instanceSetWeapon(Weapon weapon)
	{
		Drawable drawable = skin.getDrawable(weapon.getDrawableName());
		image.setDrawable(drawable);
// size the image to the drawable's minimal size
		image.setWidth(drawable.getMinWidth());
		image.setHeight(drawable.getMinHeight());

		reset(null, MainClass.screenWidth, MainClass.screenHeight);
	}

	@Override
	public void dispose()
	{
		image = null;
		label = null;
		instance = null;
	}
}
