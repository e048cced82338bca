/*
 * Draws atlas frames by an anchor point, undoing the whitespace the packer stripped, and rotates
 * them about that same anchor. All sizes and offsets are computed once in the constructor from the
 * region's pixel metrics times GameStage.SCREEN_TO_WORLD.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;

import ru.selvilin.medved.screens.gamescreen.GameStage;

/**
 * Atlas region with precomputed world-space size and anchor, at 1/64 unit per pixel.
 */
public class ZimRegion extends TextureAtlas.AtlasRegion {

    private final float width;
    private final float height;

    private final float dispX;
    private final float dispY;

    private final float originX;
    private final float originY;

    public ZimRegion(TextureAtlas.AtlasRegion region, int align) {
        super(region);

        float halfWidth;
        float halfHeight;

        // Align.center anchors the middle of the original image and Align.left the middle of its
        // left edge; any other value throws.
        switch (align) {
            case Align.center: {
                halfWidth = 0.5f * originalWidth * GameStage.SCREEN_TO_WORLD;
                halfHeight = 0.5f * originalHeight * GameStage.SCREEN_TO_WORLD;
                break;
            }
            case Align.left: {
                halfWidth = 0f;
                halfHeight = 0.5f * originalHeight * GameStage.SCREEN_TO_WORLD;
                break;
            }
            default: throw new RuntimeException("align type not supported: " + align);
        }


        // With S for SCREEN_TO_WORLD, originalWidth 64, offsetX 4 and Align.center, dispX is 4S
        // minus 32S, or minus 28S.
        dispX = GameStage.SCREEN_TO_WORLD * offsetX - halfWidth;
        dispY = GameStage.SCREEN_TO_WORLD * offsetY - halfHeight;
        // The origin is the negated displacement, so rotation turns about the point x, y passed to
        // draw.
        originX = -GameStage.SCREEN_TO_WORLD * offsetX + halfWidth;
        originY = -GameStage.SCREEN_TO_WORLD * offsetY + halfHeight;
        width = GameStage.SCREEN_TO_WORLD * packedWidth;
        height = GameStage.SCREEN_TO_WORLD * packedHeight;
    }

    public void draw(Batch batch, float x, float y, float rotation) {
        batch.draw(
                this,
                x + dispX,
                y + dispY,
                originX,
                originY,
                width,
                height,
                1f,
                1f,
                rotation
        );
    }
}
