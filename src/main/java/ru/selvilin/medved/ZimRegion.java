package ru.selvilin.medved;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;

/**
 * Atlas region with precomputed world-space size and anchor, at 1/64 unit per pixel (0.015625).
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

        switch (align) {
            case Align.center: {
                // Centre anchoring: e.g. a 128-pixel original width gives a half-width of 1 unit.
                halfWidth = 0.5f * originalWidth * 0.015625f;
                halfHeight = 0.5f * originalHeight * 0.015625f;
                break;
            }
            case Align.left: {
                halfWidth = 0f;
                halfHeight = 0.5f * originalHeight * 0.015625f;
                break;
            }
            // Only center and left are supported; other values fail here at construction.
            default: throw new RuntimeException("align type not supported: " + align);
        }


        // Adds back the whitespace trimmed when packing, so the anchor stays on the original
        // frame.
        dispX = 0.015625f * offsetX - halfWidth;
        dispY = 0.015625f * offsetY - halfHeight;
        // Origin is the anchor point relative to the drawn quad, so rotation turns around the
        // anchor.
        originX = -0.015625f * offsetX + halfWidth;
        originY = -0.015625f * offsetY + halfHeight;
        width = 0.015625f * packedWidth;
        height = 0.015625f * packedHeight;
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
