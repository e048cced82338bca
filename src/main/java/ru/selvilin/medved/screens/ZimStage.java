/*
 * A stage that pushes resize, fixed-step updates and disposal down its whole actor tree. Each walk
 * recurses into groups, calls the matching hook on leaf actors that implement the interface, and
 * then calls it on the group itself, so children are handled before their parent. start is
 * different and visits only the root's direct children. resize also updates the viewport and
 * recenters the camera.
 */
package ru.selvilin.medved.screens;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import ru.selvilin.medved.physic.PhysicUtils;

public class ZimStage extends Stage implements PhysicUtils.Resizable, PhysicUtils.FixedUpdatable {

    protected Vector2 cachedVector;

    public ZimStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        cachedVector = new Vector2();
    }

    /**
     * Only top-level actors are visited; a Startable nested inside a group is not started here.
     */
    public void start() {
        Array<Actor> actors = getActors();
        for (Actor a : actors) {
            if (a instanceof PhysicUtils.Startable) {
                ((PhysicUtils.Startable) a).start();
            }
        }
    }

    private void resetGroup(Group group, int width, int height) {
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor actor : children) {
            // A nested group gets no leaf check here; the recursive call handles it at its own
            // end, after its children.
            if (actor instanceof Group)
                resetGroup((Group) actor, width, height);
            else {
                if (actor instanceof PhysicUtils.Resizable)
                    ((PhysicUtils.Resizable) actor).resize(width, height);
            }
        }
        if (group instanceof PhysicUtils.Resizable)
            ((PhysicUtils.Resizable) group).resize(width, height);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centers the camera on the viewport's world area.
        getViewport().update(width, height, true);
        resetGroup(getRoot(), width, height);
    }

    private void disposeGroup(Group group) {
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor actor : children) {
            if (actor instanceof Group)
                disposeGroup((Group) actor);
            else {
                if (actor instanceof Disposable)
                    ((Disposable) actor).dispose();
            }
        }
        if (group instanceof Disposable)
            ((Disposable) group).dispose();
    }

    /**
     * Adds the new actor to the root's children just before the given one, so it is drawn right
     * before it, underneath.
     */
    public void insertBefore(Actor lastElement, Actor newElement) {
        getRoot().addActorBefore(lastElement, newElement);
    }

    @Override
    public void dispose() {
        // Actors are disposed before Stage.dispose releases the stage's own resources.
        disposeGroup(getRoot());
        super.dispose();
    }

    private void fixedUpdateGroup(Group group) {
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor actor : children) {
            if (actor instanceof Group)
                fixedUpdateGroup((Group) actor);
            else {
                if (actor instanceof PhysicUtils.FixedUpdatable)
                    ((PhysicUtils.FixedUpdatable) actor).fixedUpdate();
            }
        }
        if (group instanceof PhysicUtils.FixedUpdatable)
            ((PhysicUtils.FixedUpdatable) group).fixedUpdate();
    }

    @Override
    public void fixedUpdate() {
        // Starts at the root, so every nested FixedUpdatable actor and group gets one call per
        // fixed step.
        fixedUpdateGroup(getRoot());
    }
}
