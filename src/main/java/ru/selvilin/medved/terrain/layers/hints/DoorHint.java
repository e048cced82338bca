/*
 * Shows which key card a door needs: a coloured card outline beside a question mark, both drawn by
 * hand at full opacity whatever parentAlpha is.
 */
package ru.selvilin.medved.terrain.layers.hints;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import ru.selvilin.medved.ResourceManager;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.terrain.DoorDescParser;

public class DoorHint extends Hint {

    private static final String RedName = "card_red_outlined", GreenName = "card_green_outlined", BlueName = "card_blue_outlined";
    private Image keyImage, questionImage;
    private Skin skinCache;

    public DoorHint() {
        this.skinCache = ResourceManager.getHudSkin();
        keyImage = new Image(skinCache,RedName);
        keyImage.setScale(GameStage.SCREEN_TO_WORLD);
        questionImage = new Image(skinCache,"question");
        questionImage.setScale(GameStage.SCREEN_TO_WORLD);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        keyImage.draw(batch,1);
        questionImage.draw(batch,1);
    }
    /**
     * userData must be a DoorDescParser.DoorType. The three lab colours map to the red, blue and
     * green card drawables, and the one card image is reused by swapping its drawable.
     */
    @Override
    public void init(float posX, float posY, Object userData) {
        String drawName = null;
        switch ((DoorDescParser.DoorType)userData) {
            case labRed: drawName = RedName;break;
            case labBlue: drawName = BlueName;break;
            case labGreen: drawName = GreenName;break;
        }
        keyImage.setDrawable(skinCache,drawName);
        // Offsets are in world units from the given point, so for (5, 3) the card sits at (4.3,
        // 2.6) and the question mark at (5.2, 2.8).
        keyImage.setPosition(posX - 0.7f, posY - 0.4f);
        questionImage.setPosition(posX + 0.2f, posY - 0.2f);
    }
    @Override
    public HintsLayer.HintType getType() {
        return HintsLayer.HintType.Door;
    }
}
