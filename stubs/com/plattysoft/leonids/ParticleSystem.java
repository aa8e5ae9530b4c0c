// Stand-in for com.plattysoft.leonids.ParticleSystem (the Leonids particle library, not served here): a
// plain one-shot burst of the given drawable, drawn over the activity's content view from the centre of
// the emitter view. Each particle flies off in a random direction and fades out at the end of its life.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private float speedMin;
    private float speedMax;
    private long fadeOut;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    // Speeds in dp per millisecond.
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds) {
        this.fadeOut = milliseconds;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null)
            return;
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        final BurstView burst = new BurstView(x, y, Math.min(numParticles, maxParticles));
        parent.addView(burst, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burst.time = (float) animation.getAnimatedValue();
                burst.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(burst);
            }
        });
        animator.start();
    }

    private class BurstView extends View {
        private final Bitmap bitmap;
        private final float originX, originY;
        private final float[] speedX, speedY;
        private final Paint paint = new Paint();
        float time;

        BurstView(float originX, float originY, int count) {
            super(activity);
            this.bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
            this.originX = originX;
            this.originY = originY;
            float density = activity.getResources().getDisplayMetrics().density;
            Random random = new Random();
            speedX = new float[count];
            speedY = new float[count];
            for (int i = 0; i < count; i++) {
                double angle = random.nextDouble() * 2 * Math.PI;
                float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
                speedX[i] = (float) Math.cos(angle) * speed;
                speedY[i] = (float) Math.sin(angle) * speed;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null)
                return;
            float left = timeToLive - time;
            paint.setAlpha(fadeOut > 0 && left < fadeOut ? Math.max(0, (int) (255 * left / fadeOut)) : 255);
            for (int i = 0; i < speedX.length; i++) {
                float px = originX + speedX[i] * time - bitmap.getWidth() / 2f;
                float py = originY + speedY[i] * time - bitmap.getHeight() / 2f;
                canvas.drawBitmap(bitmap, px, py, paint);
            }
        }
    }
}
