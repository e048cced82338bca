/*
 * Keeps the hint actors shown over the terrain, recycling them through one static pool per
 * HintType and a pool of timer tasks that remove timed hints. setHint takes a hint from its type's
 * pool, initialises it and adds it. removeHint detaches a hint and returns it to the pool that its
 * own getType names. The latest layer is reachable through instance, and its constructor installs
 * the pools that dispose clears, so hints can be set only between those two calls.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;

public class HintsLayer extends Group implements Disposable {

    public static HintsLayer instance;

    private Pool<HintedTask> taskPool;

    public HintsLayer() {
        instance = this;
        taskPool = new Pool<HintedTask>() {
            @Override
            protected HintedTask newObject() {
                return new HintedTask();
            }
        };
        setTransform(false);
        // One spare task and one hint of each type are freed into the pools up front, so the first
        // requests skip construction.
        taskPool.free(new HintedTask());
        //init pools
        HintType.Action.pool = new Pool<Hint>() {
            @Override
            protected Hint newObject() {
                return new ActionHint(false);
            }
        };
        HintType.ActionP.pool = new Pool<Hint>() {
            @Override
            protected Hint newObject() {
                return new ActionHint(true);
            }
        };
        HintType.Door.pool = new Pool<Hint>() {
            @Override
            protected Hint newObject() {
                return new DoorHint();
            }
        };
        HintType.ActionP.pool.free(new ActionHint(true));
        HintType.Action.pool.free(new ActionHint(false));
        HintType.Door.pool.free(new DoorHint());
    }
    private class HintedTask extends Timer.Task {
        private Hint timeHint;
        @Override
        public void run() {
            // Frees the hint and returns this task to the pool; a timed hint removed earlier by
            // hand would be freed twice. The task of a disposed layer does nothing.
            if (taskPool == null) return;
            HintsLayer.this.removeHint(timeHint);
            timeHint = null;
            taskPool.free(this);
        }
    }
    /**
     * Shows a hint and removes it after howLongTime seconds through a pooled timer task.
     */
    public void setDelayedHint(float posX, float posY, HintType type, Object description, float howLongTime) {
        HintedTask task = taskPool.obtain();
        task.timeHint = setHint(posX,posY,type,description);
        Timer.schedule(task,howLongTime);
    }
    public Hint setHint(float posX, float posY,HintType type, Object description) {
        Hint hint = type.pool.obtain();
        hint.init(posX,posY,description);
        addActor(hint);
        return hint;
    }
    public void removeHint(Hint hint) {
        removeActor(hint);
        hint.getType().pool.free(hint);
    }


    /**
     * Normal stage drawing is skipped; hints appear only when restartBatchDraw is called.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
    }
    /**
     * Draws every child at full alpha inside its own begin/end pair, so the batch must not already
     * be drawing. With no children the batch is not touched.
     */
    public void restartBatchDraw(Batch batch) {
        if(!hasChildren()) return;
        batch.begin();
        for(Actor a: getChildren()) a.draw(batch,1f);
        batch.end();
    }

    @Override
    public void dispose() {
        instance = null;
        taskPool.clear();taskPool = null;
        HintType.Action.pool.clear();HintType.Action.pool = null;
        HintType.ActionP.pool.clear();HintType.ActionP.pool = null;
        HintType.Door.pool.clear();HintType.Door.pool = null;
    }

    public enum HintType {
        Action, ActionP, Door;
        private Pool<Hint> pool;
    }
}
