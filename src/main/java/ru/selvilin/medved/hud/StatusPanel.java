/*
 * Runs as a separate stage with its own screen viewport, drawing through the batch it is given.
 * Half-size green labels are stacked in the bottom-left corner. updateAndDraw counts frames,
 * refreshes the FPS and MPF labels once at least a second has built up, then acts and draws the
 * stage. The lights count arrives through the static setLightsAmount, which writes to the most
 * recently constructed panel.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.ZimStage;

// debug overlay showing FPS, milliseconds per frame and lights count
public class StatusPanel extends ZimStage
{
	private static final String fpsString = "FPS: ", msString = "MPF: ",
		lightsString = "LIGHTS: ";
	private static StatusPanel instance;

	private Label fpsLabel, msLabel,
		lightsLabel;
	private int fpsCounter = 0;
	private float time = 0;
	
	public StatusPanel(Batch batch)
	{
		super(new ScreenViewport(), batch);
		instance = this;
		Skin skin = ResourceManager.getHudSkin();
		lightsLabel = new Label(lightsString + 0, skin);
		lightsLabel.setFontScale(0.5f);
		lightsLabel.setColor(Color.GREEN);
		fpsLabel = new Label("INITIALIZATION ...", skin);
		fpsLabel.setFontScale(0.5f);
		fpsLabel.setColor(Color.GREEN);
		msLabel = new Label("INITIALIZATION ...", skin);
		msLabel.setFontScale(0.5f);
		msLabel.setColor(Color.GREEN);
		Table table = new Table();
		table.setFillParent(true);
		table.setTransform(false);
	    table.defaults().left();
	    table.align(Align.bottomLeft);
		table.add(fpsLabel);
		table.row();
		table.add(msLabel);
		table.row();
		table.add(lightsLabel);
		addActor(table);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		instance = null;
	}
	
	public static void setLightsAmount(int lightsAmount)
	{
		instance.lightsLabel.setText(lightsString + lightsAmount);
	}
	
	public void updateAndDraw(float delta)
	{
		fpsCounter++;
		time += delta;
		// Frames are counted over a window of at least one second: 60 frames give FPS 60 and MPF
		// 1000 / 60 ≈ 16.7 before rounding. fpsCounter is at least 1 here, so the division never
		// divides by zero. Resetting time to 0 drops any overshoot past the second.
		if (time >= 1)
		{
			fpsLabel.setText(fpsString + fpsCounter);
			msLabel.setText(msString + ZimUtils.round(1000f/fpsCounter));
			fpsCounter = 0;
			time = 0;
		}
		act(delta);
		draw();
	}
}
