/*
 * Wraps a libGDX particle effect loaded from a .p file as a scene actor that ignores touches. Each
 * draw advances the effect by the frame's delta time, and the first draw that finds it complete
 * notifies the listener once.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.general.AnimationListener;

public class ParticleEffectAnimator extends Actor {

    private AnimationListener listener;
    private boolean updatedListener;

    public ParticleEffect effect;


    /**
     * @param dataFilePath .p file Particle creation data
     **/
    public ParticleEffectAnimator(String dataFilePath, float posX, float posY) {

        effect = new ParticleEffect();
        // Images named by the effect file are looked up in the internal "particleEffects"
        // directory.
        effect.load(Gdx.files.internal(dataFilePath), Gdx.files.internal("particleEffects"));
        setPosition(posX, posY);
    }

    public void setPosition(float posX, float posY) {
        effect.setPosition(posX, posY);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // The effect advances only while it is being drawn, using the global frame delta rather
        // than an act step.
        float delta = Gdx.graphics.getDeltaTime();
        effect.draw(batch, delta);

        // The flag makes onComplete fire at most once per setListener call, even though isComplete
        // stays true on later frames.
        if (!updatedListener) {
            if (effect.isComplete()) {
                updatedListener = true;
                if (listener != null)
                    listener.onComplete();
            }
        }
    }

    @Override
    public Actor hit(float x, float y) {
        // Returning null makes touches pass through the effect to actors beneath it.
        return null;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
        // Clearing the flag lets a newly set listener be notified, including when the effect is
        // already complete.
        updatedListener = false;
    }

    public void removeListener() {
        listener = null;
    }

}
