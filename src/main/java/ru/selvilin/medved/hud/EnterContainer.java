/*
 * Wraps one settings row in a padded container that reports mouse-over, with its row index, to a
 * delegate. It also forwards left/right switching to the wrapped actor: a VolumePicker steps its
 * volume down or up, and a SettingsScreen.SettingsLabel toggles its state in either direction. Any
 * other actor is left unchanged. setActive highlights the row with an orange background.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import ru.selvilin.medved.screens.SettingsScreen;

public class EnterContainer extends Container<Actor>
{
	private Skin skin;

	private static final float padLeft = 30;
	private static final float padRight = 30;

	public EnterContainer(Actor actor, Skin skin, final int rowIndex, final EnterContainerDelegate delegate)
	{
		super(actor);
		this.skin = skin;
		setTransform(false);
		padRight(padRight);
		padLeft(padLeft);
		this.setTouchable(Touchable.enabled);
		// Only enter is overridden, so hovering over the row reports it, not clicking.
		this.addListener(new ClickListener()
		{
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
				delegate.enterContainerEntered(rowIndex);
			}
		});
	}
	
	public void switchRight()
	{
		if (getActor() instanceof VolumePicker)
			((VolumePicker)getActor()).appendVolume();
		else
		if (getActor() instanceof SettingsScreen.SettingsLabel)
			((SettingsScreen.SettingsLabel)getActor()).changeState();
	}

	public void switchLeft()
	{
		if (getActor() instanceof VolumePicker)
			((VolumePicker)getActor()).prependVolume();
		else
			if (getActor() instanceof SettingsScreen.SettingsLabel)
				((SettingsScreen.SettingsLabel)getActor()).changeState();
	}

	public void setActive(boolean active)
	{
		// Only a VolumePicker shows its arrows while its row is active.
		if (getActor() instanceof VolumePicker)
			((VolumePicker)getActor()).showArrows(active);
		if (active)
			setBackground(skin.getDrawable("orange"));
		else
			setBackground(null);
		// setBackground adjusts padding to the drawable's padding (zero for null), so the
		// horizontal padding is set again after it.
		padRight(padRight);
		padLeft(padLeft);
	}

	public interface EnterContainerDelegate
	{
		void enterContainerEntered(int rowIndex);
	}
}
