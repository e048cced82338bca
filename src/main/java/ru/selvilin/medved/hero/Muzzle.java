/*
 * Shows a brief weapon flash: init() puts two atlas regions on the appearance constants, each
 * constructor sizes a hidden actor from its region and builds one reusable shrink-then-hide
 * action, and flash() randomizes the scale, shows the actor and replays that action. init() must
 * run before any Muzzle is built, since a null region throws NullPointerException in the
 * constructor.
 */
package ru.selvilin.medved.hero;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * Вспышка дула оружия. Появляется на время
 */
public class Muzzle extends Actor {

    /** Внешний вид вспышки */
    public enum MuzzleAppearance {
        Main,
        Red;

        /** Использется для оптимизации. Не трогать классам, отличным от {@link Muzzle}  */
        private TextureRegion region;
    }

    /**
     * Copied from the appearance when built, so a later dispose() does not affect existing
     * flashes.
     */
    private TextureRegion region;
    /**
     * Half the region height in world units; draw shifts by it so the actor's Y marks the flash's
     * vertical middle.
     */
    private float halfHeight;           //  CPU optimization
    private Action flashAction;


    /** Нужно проинициализировать */
    public static void init(){
        TextureAtlas atlas = ResourceManager.getShootingAtlas();
        MuzzleAppearance.Main.region = atlas.findRegion("muzzle");
        MuzzleAppearance.Red.region = atlas.findRegion("sec_muzzle");
    }

    public Muzzle(MuzzleAppearance appearance) {
        setVisible(false);

        region = appearance.region;
        // A 128-pixel-wide region becomes 2 world units wide.
        setBounds(0, 0, region.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
        halfHeight = region.getRegionHeight() * GameStage.SCREEN_TO_WORLD * 0.5f;
        // Pivot at the middle of the left edge, so scaling shrinks the flash toward the muzzle
        // point.
        setOrigin(0, halfHeight);

        ScaleToAction scaleAction = new ScaleToAction();
        scaleAction.setScale(0);
        scaleAction.setDuration(0.05f);

        RunnableAction runAction = new RunnableAction();
        runAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                Muzzle.this.setVisible(false);
            }
        });
        // Visibility is turned off only after the scale has reached 0, 0.05 s after the flash
        // starts.
        flashAction = new SequenceAction(scaleAction, runAction);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(!isVisible()) return;
        // Example: height 0.5 and Y 3 draw the quad from y 2.75, with the pivot 0.25 above that at
        // y 3.
        batch.draw(region, getX(), getY() - halfHeight, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    /** Вызвать вспышку */
    public void flash(){
        // Drops a still-running flash so the shared action is not attached twice; restart then
        // lets the shrink begin from the new random scale.
        clearActions();
        setScale(MathUtils.random(0.6f, 1f), MathUtils.random( 0.8f, 1f));
        setVisible(true);
        flashAction.restart();
        addAction(flashAction);
    }

    /**   Оно очищает Текстурные регионы    */
    public static void dispose(){
        MuzzleAppearance.Main.region = null;
        MuzzleAppearance.Red.region = null;
    }

}
