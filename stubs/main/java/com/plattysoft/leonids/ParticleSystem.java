// Small replacement for the Leonids particle library: emits and animates copies of one drawable
// over the activity's content, with only the calls that the app makes.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MS = 16;

    private final ViewGroup parent;
    private final Drawable drawable;
    private final int maxParticles;
    private final long timeToLive;
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private float scaleMin = 1, scaleMax = 1, speedMin, speedMax, rotationSpeedMin, rotationSpeedMax;
    private long fadeOutMs;
    private Interpolator fadeOutInterpolator;

    private View drawingView;
    private boolean isEmitting;
    private int emitX, emitY, particlesPerSecond;
    private long lastFrameTime;
    private float pendingParticles;

    private static class Particle {
        float x, y, vx, vy, scale, rotation, rotationSpeed;
        long age;
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            update(now - lastFrameTime);
            lastFrameTime = now;
            drawingView.invalidate();
            if (isEmitting || !particles.isEmpty()) {
                drawingView.postDelayed(this, FRAME_MS);
            } else {
                detach();
            }
        }
    };

    /**
     * Particles of drawableResId live timeToLive ms each; at most maxParticles are alive at once.
     */
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.parent = (ViewGroup) activity.findViewById(android.R.id.content);
        this.drawable = activity.getResources().getDrawable(drawableResId, activity.getTheme()).mutate();
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    /**
     * Speeds are in pixels per millisecond, in a random direction.
     */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        speedMin = minSpeed;
        speedMax = maxSpeed;
        return this;
    }

    /**
     * Rotation speeds are in degrees per second.
     */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        rotationSpeedMin = minRotationSpeed;
        rotationSpeedMax = maxRotationSpeed;
        return this;
    }

    /**
     * Particles fade out during the last milliseconds of their life.
     */
    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        fadeOutMs = milliseconds;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Starts emitting particlesPerSecond particles a second at (x, y) of the activity's content.
     */
    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        // The point is used as given, relative to the content view this stub draws in; Leonids
        // instead subtracts the parent's on-screen location from the point, here and in
        // updateEmitPoint.
        this.emitX = emitterX;
        this.emitY = emitterY;
        this.particlesPerSecond = particlesPerSecond;
        isEmitting = true;
        if (drawingView == null && parent != null) {
            drawingView = new View(parent.getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    drawParticles(canvas);
                }
            };
            parent.addView(drawingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            lastFrameTime = System.currentTimeMillis();
            drawingView.postDelayed(frame, FRAME_MS);
        }
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        this.emitX = emitterX;
        this.emitY = emitterY;
    }

    /**
     * No new particles; those alive finish their life.
     */
    public void stopEmitting() {
        isEmitting = false;
    }

    /**
     * Removes every particle at once.
     */
    public void cancel() {
        isEmitting = false;
        particles.clear();
        detach();
    }

    private void update(long elapsed) {
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();
            p.age += elapsed;
            if (p.age >= timeToLive) {
                iterator.remove();
                continue;
            }
            p.x += p.vx * elapsed;
            p.y += p.vy * elapsed;
            p.rotation += p.rotationSpeed * elapsed / 1000f;
        }
        if (isEmitting) {
            pendingParticles += particlesPerSecond * elapsed / 1000f;
            while (pendingParticles >= 1 && particles.size() < maxParticles) {
                pendingParticles--;
                particles.add(newParticle());
            }
            pendingParticles = Math.min(pendingParticles, 1);
        }
    }

    private Particle newParticle() {
        Particle p = new Particle();
        p.x = emitX;
        p.y = emitY;
        double angle = random.nextDouble() * 2 * Math.PI;
        float speed = range(speedMin, speedMax);
        p.vx = (float) (speed * Math.cos(angle));
        p.vy = (float) (speed * Math.sin(angle));
        p.scale = range(scaleMin, scaleMax);
        p.rotationSpeed = range(rotationSpeedMin, rotationSpeedMax);
        return p;
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        // A drawable without a size of its own (a colour) is drawn 16 px square.
        int halfWidth = (drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 16) / 2;
        int halfHeight = (drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 16) / 2;
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        for (Particle p : particles) {
            float alpha = 1;
            long left = timeToLive - p.age;
            if (left < fadeOutMs) {
                float t = 1 - (float) left / fadeOutMs;
                alpha = 1 - (fadeOutInterpolator != null ? fadeOutInterpolator.getInterpolation(t) : t);
            }
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(p.rotation);
            canvas.scale(p.scale, p.scale);
            drawable.setAlpha((int) (255 * Math.max(0, Math.min(alpha, 1))));
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private void detach() {
        if (drawingView != null) {
            drawingView.removeCallbacks(frame);
            parent.removeView(drawingView);
            drawingView = null;
        }
    }
}
