/*
 * Base class for the game's screens. It stores the shared batch and game and adds empty
 * fixed-step, update and draw hooks for subclasses to override.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.Batch;

import ru.selvilin.medved.physic.PhysicUtils;

public abstract class ZimScreen extends ScreenAdapter implements PhysicUtils.FixedUpdatable {

    public interface ParentScreen {
        void disposeChildren();
    }

    final protected Batch batch;
    final protected Game game;

    public ZimScreen(Batch batch, Game game){
        this.batch=batch;
        this.game=game;
    }

    @Override
    public void fixedUpdate(){}

    public void update(float dt){}

    public void draw(){}

}
