/*
 * Draws an on-screen stick. In garage mode it shows only the static stick image at a fixed corner.
 * Otherwise it draws a border image and a pressed-knob image, each centred on a point the delegate
 * supplies every frame. resize computes the corner position, the scale and the half sizes, and act
 * then uses those half sizes to centre the images, so resize must run before act or the images sit
 * with their lower-left corners on the points. The Stick actor's own position is not used; each
 * image draws at its own coordinates.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.physic.PhysicUtils;

public class Stick extends Actor implements Disposable, PhysicUtils.Resizable {
    /**
     * Supplies the mode and, outside garage mode, the centre points of the knob and border, which
     * are read on every act call.
     */
    public interface StickDelegate {
        boolean isGarage();
        Vector2 getStickPosition();
        Vector2 getStickBorderPosition();
    }

    private Image stickImage, stickPressedImage, stickBorderImage;
    private int align;
    private float halfStickWidth, halfStickHeight, halfBorderWidth, halfBorderHeight;
    private StickDelegate delegate;

    public Stick(int align, StickDelegate delegate, String stickName, String stickPressedName) {
        this.align = align;
        this.delegate = delegate;
        Skin hudSkin = ResourceManager.getHudSkin();
        stickImage = new Image(hudSkin, stickName);
        stickPressedImage = new Image(hudSkin, stickPressedName);
        stickBorderImage = new Image(hudSkin, "stickBorder");
    }

    @Override
    public void act(float delta) {
        if (!delegate.isGarage()) {
            Vector2 stickPos = delegate.getStickPosition();
            Vector2 borderPos = delegate.getStickBorderPosition();
            stickPressedImage.setPosition(stickPos.x - halfStickWidth, stickPos.y - halfStickHeight);
            stickBorderImage.setPosition(borderPos.x - halfBorderWidth, borderPos.y - halfBorderHeight);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The border is drawn before the knob so that the knob appears on top.
        if(delegate.isGarage())
            stickImage.draw(batch, parentAlpha);
        else {
            stickBorderImage.draw(batch, parentAlpha);
            stickPressedImage.draw(batch, parentAlpha);
        }
    }

    @Override
    public void resize(int w, int h) {
        Vector2 pos;
        // Align flags are compared with ==, so a combined value such as right plus bottom falls
        // through to the exception. Right example: w=1280, knob width 100 and scale 1 give x =
        // 1280 - 140 = 1140 and y = 40.
        if(align == Align.right) {
            pos = new Vector2(w - (stickPressedImage.getWidth() + 40) * MainClass.scaleFactor, MainClass.scaleFactor * 40);
        } else if(align == Align.left) {
            pos = new Vector2(40, 40).scl(MainClass.scaleFactor);
        } else {
            throw new RuntimeException("onlty right and left alignments are alowed");
        }
        stickImage.setPosition(pos.x, pos.y);
        stickImage.setScale(MainClass.scaleFactor);
        stickPressedImage.setScale(MainClass.scaleFactor);
        stickBorderImage.setScale(MainClass.scaleFactor);
        // Image scale changes only how the image is drawn, not getWidth, so the half sizes apply
        // the scale factor themselves.
        halfStickWidth = stickPressedImage.getWidth() * MainClass.scaleFactor * 0.5f;
        halfStickHeight = stickPressedImage.getHeight() * MainClass.scaleFactor * 0.5f;
        halfBorderWidth = stickBorderImage.getWidth() * MainClass.scaleFactor * 0.5f;
        halfBorderHeight = stickBorderImage.getHeight() * MainClass.scaleFactor * 0.5f;
    }

    @Override
    public void dispose() {
        // After dispose, act and draw would dereference these fields, so the actor must not be
        // updated or drawn again.
        stickPressedImage = null;
        stickBorderImage = null;
        stickImage = null;
        delegate = null;
    }
}
