/*
 * Aim cursor image that follows the input controller's cursor screen position each frame and hides
 * itself when no position is reported. It is created lazily: getInstance builds it on first use,
 * and the constructor registers it with MainClass for disposal. dispose clears the instance, so
 * the next getInstance builds a new cursor.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.inputcontroller.InputController;
import ru.selvilin.medved.physic.PhysicUtils;

public class Cursor extends Image implements PhysicUtils.Resizable, Disposable
{
	private static Cursor instance;
	private boolean disposed;
	private Vector2 cachedVector;
	
	private Cursor()
	{
		super(ResourceManager.getHudSkin(), "aim");
		instance = this;
		setTouchable(Touchable.disabled);
		disposed = false;
		cachedVector = new Vector2();
// set origin in center
		setOrigin(getWidth() * .5f, getHeight() * .5f);
		MainClass.addDisposeListener(this);
	}

	public static Cursor getInstance()
	{
		return instance == null ? new Cursor() : instance;
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		if (InputController.instance.getCursorScreenPos(cachedVector))
		{
			setVisible(true);
			setPosition(cachedVector.x - getOriginX(), cachedVector.y - getOriginY());
		}
		else
			setVisible(false);
	}
	
	@Override
	public void resize(int width, int height)
	{
		setScale(MainClass.scaleFactor);
	}
	
	@Override
	public void dispose()
	{
		// The disposed flag stops repeated dispose calls from unregistering the listener twice.
		if (!disposed)
		{
			MainClass.removeDisposeListener(this);
			instance = null;
			disposed = true;
		}
	}
}
