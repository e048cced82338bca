/*
 * Lays out a row holding a left arrow, ten dots standing for 10 to 100, and a right arrow, and
 * keeps an integer volume from 0 to 100. The arrows step by 10 and clamp, while a dot sets its
 * exact value. Every change goes through setVolume, which refills the dots and notifies the
 * callback. A dot is shown filled when its value is at most the volume, so volume 35 fills 10, 20
 * and 30. The arrows start hidden.
 */
package ru.selvilin.medved.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.SnapshotArray;

import ru.selvilin.medved.ZimUtils;

public class VolumePicker extends Table {
    public interface VolumePickerCallback {
        void onChange(int volume);
    }

    /**
     * The volume is not forced to a multiple of 10: an initial value of 35 stays 35 until clicked,
     * and the arrows then step to 25 or 45.
     */
    private int volume;
    private Skin skin;
    private VolumePickerCallback delegate;
    private ImageButton leftArrow;
    private ImageButton rightArrow;

    public VolumePicker(Skin skin, int initialValue, VolumePickerCallback delegate) {
        setTransform(false);
        this.skin = skin;
        this.volume = initialValue;
        this.delegate = delegate;

        leftArrow = new ImageButton(skin, "leftArrow");
        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (volume > 0) setVolume(Math.max(volume - 10, 0));
            }
        });
        add(leftArrow);

        for(int i = 1; i <= 10; i++) {
            final int dotVolume = i * 10;
            // The initial fill uses the same rule as setVolume, so the dots match the starting
            // value.
            Image im = new Image(skin, dotVolume > initialValue ? "checkbox" : "checkbox_p");
            im.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (volume != dotVolume) setVolume(dotVolume);
                }
            });
            add(im);
        }

        rightArrow = new ImageButton(skin, "rightArrow");
        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (volume < 100) setVolume(Math.min(volume + 10, 100));
            }
        });
        add(rightArrow);

        showArrows(false);
    }

    /**
     * Hands the right arrow to ZimUtils.clickButton instead of calling setVolume directly;
     * prependVolume does the same with the left arrow.
     */
    public void appendVolume() {
        ZimUtils.clickButton(rightArrow);
    }

    public void prependVolume() {
        ZimUtils.clickButton(leftArrow);
    }

    private void setVolume(int newValue) {
        // No refill or callback happens when the value is unchanged, so clicking the selected dot
        // again does nothing.
        if(volume != newValue) {
            volume = newValue;

            // children 1..10 are the volume dots, 0 and 11 are the arrows
            SnapshotArray<Actor> children = getChildren();
            // These casts rely on the constructor's add order; inserting any other child would
            // shift these indices.
            for (int i = 1; i <= 10; i++) {
                int dotVolume = i * 10;
                ((Image) children.get(i)).setDrawable(skin, dotVolume > newValue ? "checkbox" : "checkbox_p");

            }

            if (delegate != null) delegate.onChange(newValue);
        }
    }

    public void showArrows(boolean yes) {
        rightArrow.setVisible(yes);
        leftArrow.setVisible(yes);
    }

    public int getVolume() {
        return volume;
    }
}
