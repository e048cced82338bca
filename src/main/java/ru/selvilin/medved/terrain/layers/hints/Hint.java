/*
 * Base for pooled hint actors: init places and fills one, and getType names its pool.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class Hint extends Actor{

    public abstract void init(float posX, float posY, Object userData);

    public abstract HintsLayer.HintType getType();
}
