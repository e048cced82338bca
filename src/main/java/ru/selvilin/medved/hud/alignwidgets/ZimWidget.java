/*
 * Holds one wrapped actor and, on resize, places it at a fraction of the screen size plus a
 * displacement scaled by MainClass.scaleFactor. The alignment decides which point of the actor
 * lands there. The setters only store values; nothing moves until resize is called.
 */
package ru.selvilin.medved.hud.alignwidgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.physic.PhysicUtils;

public abstract class ZimWidget extends Group implements PhysicUtils.Resizable {
    private Actor actorWidget;
    private float xPos,yPos, xDisp,yDisp;
    private int alignment = Align.center;
    /**
     * Captured once at construction, so each resize scales from the original size instead of
     * compounding.
     */
    private final float initWidth, initHeight;

    public ZimWidget(Actor actorWidget) {
        setTransform(false);
        this.actorWidget = actorWidget;
        initWidth = actorWidget.getWidth();
        initHeight = actorWidget.getHeight();
        addActor(actorWidget);
    }

    public void setRelativePosition(float xPos, float yPos, int align) {
        this.xPos = xPos;
        this.yPos = yPos;
        alignment = align;
    }

    public void setDisplacement(float x, float y) {
        xDisp = x;
        yDisp = y;
    }

    @Override
    public void resize(int width, int height) {
        float dx = xDisp * MainClass.scaleFactor;
        float dy = yDisp * MainClass.scaleFactor;
        float scl = MainClass.scaleFactor;

        // Example: width 1000, xPos 0.5, xDisp 10, scale 2, initWidth 50 and centre alignment give
        // x = 500 + 20 - 50 = 470. Left and bottom flags need no offset.
        if(alignment == Align.center) {
            dx -= initWidth * MainClass.scaleFactor *0.5f;
            dy -= initHeight * MainClass.scaleFactor *0.5f;
        } else {
            if((alignment & Align.right) != 0) dx-=initWidth * MainClass.scaleFactor;
            if((alignment & Align.top) != 0) dy-=initHeight * MainClass.scaleFactor;
        }
        actorWidget.setPosition(width*xPos + dx, height*yPos + dy);
        actorWidget.setWidth(initWidth * scl);
        actorWidget.setHeight(initHeight * scl);
    }

    /**
     * Listeners attach to the wrapped actor, so that actor receives the events.
     */
    @Override
    public boolean addListener(EventListener listener) {
        return actorWidget.addListener(listener);
    }

    public Actor getActorWidget() {
        return actorWidget;
    }
}
