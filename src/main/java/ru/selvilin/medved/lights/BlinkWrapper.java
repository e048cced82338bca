/*
 * Decides whether a light is hidden on the current frame, using an optional animated tile and an
 * optional repeating table of intervals. A hidden input short-circuits to hidden. Otherwise an odd
 * tile frame hides the light, and a set interval table overrides the tile's result. `reset` clears
 * both sources.
 */
package ru.selvilin.medved.lights;

import com.badlogic.gdx.maps.tiled.tiles.AnimatedTiledMapTile;

import ru.selvilin.medved.physic.PhysicExtension;

public class BlinkWrapper {
    private int[] blinkIntervals;
    /**
     * Modulus for `PhysicExtension.gameTime`; it must be non-zero whenever intervals are set.
     */
    private int loopDuration;

    private AnimatedTiledMapTile dependantTile;

    public void reset() {
        blinkIntervals = null;
        dependantTile = null;
    }

    public void setDependantTile(AnimatedTiledMapTile dependantTile) {
        this.dependantTile = dependantTile;
    }

    public void setBlinkIntervals(int[] blinkIntervals, int fullLoopDuration) {
        loopDuration = fullLoopDuration;
        this.blinkIntervals = blinkIntervals;
    }

    public boolean calcBlinkCulling(boolean hidden) {
        if(hidden) {
            return true;
        }

        if(dependantTile != null) {
            int frameIndex = dependantTile.getCurrentFrameIndex();
            // Odd frame indices mean hidden, even ones visible.
            hidden = (frameIndex & 1) != 0;
        }
        if(this.blinkIntervals != null) {
            int timeToCheck = PhysicExtension.gameTime % loopDuration;

            boolean shouldSearchMore = true;
            // Intervals alternate, with even indices hidden and odd indices visible. Example:
            // intervals {100, 50}, loop 150, gameTime 420 gives 420 % 150 = 120; since 120 > 100,
            // 20 remains, and 20 <= 50 at index 1 means visible.
            for(int j = 0; (j < blinkIntervals.length) && shouldSearchMore; j++) {
                final int currentInterval = blinkIntervals[j];
                if (timeToCheck <= currentInterval) {
                    shouldSearchMore = false;
                    hidden = (j & 1) == 0;
                } else {
                    timeToCheck -= currentInterval;
                }
            }

            // no interval covered the current loop time
            if(shouldSearchMore) {
                // Reached when the intervals sum to less than the loop remainder, so they must
                // cover at least loopDuration - 1.
                throw new RuntimeException("this should never happen");
            }
        }

        return hidden;
    }
}
