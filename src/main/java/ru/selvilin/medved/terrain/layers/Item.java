package ru.selvilin.medved.terrain.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.ZimUtils;
import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * This is abstract class to creating any takable items:
 * <ul>
 *     <li>Gun</li>
 *     <li>Medkit</li>
 *     <li>Ammunition</li>
 *     <li>Anything else...</li>
 * </ul>
 * This classes must be in the absence of physic interaction
 */

public abstract class Item extends Actor {
    /**
     * This bound is compared with ZimUtils.actorDistance; the pickup radius is 0.8.
     */
    private static final float takeSquareDistance = 0.8f;

    protected Actor target;
    private TextureRegion region;
    private boolean insideItemFlag = false;

    public Item(final float posX, final float posY, Actor target, final String regionName) {
        this.target = target;
        this.region = ResourceManager.getItemsAtlas().findRegion(regionName);
        this.setBounds(posX, posY, region.getRegionWidth() * GameStage.SCREEN_TO_WORLD, region.getRegionHeight() * GameStage.SCREEN_TO_WORLD);
    }

    public Item(Vector2 position, Actor target, final String regionName) {
        this(position.x, position.y, target, regionName);
    }

    @Override
    public void act(float delta) {
        // insideItemTick runs every frame while in range, and onItemEntered runs only on the frame
        // the target comes in, before that frame's tick.
        final float squareDistance = ZimUtils.actorDistance(target, this);
        if (squareDistance <= takeSquareDistance) {
            if (!this.insideItemFlag) {
                this.insideItemFlag = true;
                onItemEntered();
            }
            this.insideItemTick();
        } else {
            // onItemExited fires once when the target leaves after having been inside.
            if (insideItemFlag) {
                this.insideItemFlag = false;
                onItemExited();
            }
        }
    }

    @Override
    public void draw (final Batch batch, final float parentAlpha) {
        batch.draw(this.region, this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    protected void onItemEntered() { }
    protected void onItemExited() { }
    protected void insideItemTick() { }
    /**
     * Taking an item removes it from its parent group, which stops further act calls.
     */
    protected void onItemTaken() {
        this.remove();
    }
}
