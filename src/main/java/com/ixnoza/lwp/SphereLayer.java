package com.ixnoza.lwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.ixnoza.lwp.common.AppUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * The flakes inside the globe's glass. Running, they swirl around the glass's centre; stopped,
 * they sink the way the tilt points and settle on the glass. Positions are kept in design pixels
 * from the glass's centre, so a resize only changes how they are drawn.
 */
public class SphereLayer extends Layer {
    public static boolean rotationEnabled = true;

    // the glass circle of globe2.png: its centre is 410 design px above the scene's bottom
    private static final int GLASS_HEIGHT = 410;
    private static final int GLASS_RADIUS = 210;
    // the glass's thickness, kept free of flakes
    private static final int GLASS_BORDER = 4;
    // longest simulation step, in milliseconds
    private static final int MAX_STEP = 20;

    private FlakeParams params;
    private boolean running = true;
    private ArrayList<Flake> flakes = new ArrayList<Flake>();
    // bitmaps by chosen style and chosen size, and paints by chosen colour
    private Bitmap[][] images;
    private Paint[] paints;
    private Matrix matrix = new Matrix();
    private Random random = new Random();

    private static class Flake {
        float x;
        float y;
        float vx;
        float vy;
        float angle;
        // degrees per second while moving
        float spin;
        // design px per second it sinks with at rest gravity
        float fall;
        // direction of its own drift while swirling
        float wander;
        // how steep a slope of the glass it stays on
        float grip;
        boolean resting;
        // pick the flake's style, colour and size from the chosen lists
        int styleSeed;
        int colorSeed;
        int sizeSeed;
    }

    public SphereLayer(Scene scene, FlakeParams params) {
        super(scene, null);
        this.params = params;
        addFlakes();
    }

    @Override
    public boolean shouldLoad() {
        return !loaded;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setParams(FlakeParams params) {
        this.params = params;
        addFlakes();
        if (loaded) {
            release();
        }
    }

    // adds or removes flakes until there are as many as the quantity
    private void addFlakes() {
        while (flakes.size() > params.quantity) {
            flakes.remove(flakes.size() - 1);
        }
        while (flakes.size() < params.quantity) {
            Flake f = new Flake();
            double a = random.nextDouble() * 2 * Math.PI;
            double r = Math.sqrt(random.nextDouble()) * (GLASS_RADIUS - 30);
            f.x = (float) (Math.cos(a) * r);
            f.y = (float) (Math.sin(a) * r);
            f.angle = random.nextFloat() * 360;
            f.spin = (30 + random.nextFloat() * 90) * (random.nextBoolean() ? 1 : -1);
            f.fall = 60 + random.nextFloat() * 40;
            f.wander = random.nextFloat() * 360;
            f.grip = 0.2f + random.nextFloat() * 0.8f;
            f.styleSeed = random.nextInt(1000);
            f.colorSeed = random.nextInt(1000);
            f.sizeSeed = random.nextInt(1000);
            flakes.add(f);
        }
    }

    @Override
    public void load() {
        float factor = scene.scaleFactor();
        images = new Bitmap[params.styles.length][params.sizes.length];
        for (int i = 0; i < params.styles.length; i++) {
            Bitmap original = AppUtils.loadAssetBitmap(scene.getContext(), "flake" + params.styles[i] + ".png");
            for (int j = 0; j < params.sizes.length; j++) {
                int side = Math.max(1, Math.round(params.sizes[j] * factor));
                images[i][j] = Bitmap.createScaledBitmap(original, side, side, true);
            }
            original.recycle();
        }
        paints = new Paint[params.colors.length];
        for (int i = 0; i < params.colors.length; i++) {
            paints[i] = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            paints[i].setColorFilter(new PorterDuffColorFilter(params.colors[i], PorterDuff.Mode.MULTIPLY));
        }
        loaded = true;
    }

    @Override
    public void unload() {
        images = null;
        paints = null;
        loaded = false;
    }

    /**
     * Moves the flakes on by the given time.
     */
    public void advance(int ms) {
        while (ms > 0) {
            int step = Math.min(ms, MAX_STEP);
            for (Flake f : flakes) {
                move(f, step / 1000.0f);
            }
            ms -= step;
        }
    }

    private void move(Flake f, float dt) {
        float limit = GLASS_RADIUS - GLASS_BORDER - params.sizes[f.sizeSeed % params.sizes.length] / 2.0f;
        float targetX;
        float targetY;
        if (running) {
            // circle around the centre, each flake drifting its own way
            float speed = params.speed * 25;
            float r = (float) Math.sqrt(f.x * f.x + f.y * f.y) + 1;
            f.wander += (random.nextFloat() - 0.5f) * 720 * dt;
            double w = Math.toRadians(f.wander);
            targetX = -f.y / r * speed + (float) Math.cos(w) * speed * 0.6f;
            targetY = f.x / r * speed + (float) Math.sin(w) * speed * 0.6f;
        } else {
            // sink along the gravity on the screen
            targetX = -scene.tiltX / 10 * f.fall;
            targetY = scene.tiltY / 10 * f.fall;
        }

        if (f.resting && !running) {
            float r = (float) Math.sqrt(f.x * f.x + f.y * f.y);
            float ux = f.x / r;
            float uy = f.y / r;
            // the pull against the glass and the pull along it
            float normal = targetX * ux + targetY * uy;
            float alongX = targetX - normal * ux;
            float alongY = targetY - normal * uy;
            float along = (float) Math.sqrt(alongX * alongX + alongY * alongY);
            if (normal > 0 && along <= normal * f.grip) {
                // settled
                return;
            }
            if (normal > 0) {
                // slides down the glass
                float nx = f.x + alongX * dt;
                float ny = f.y + alongY * dt;
                float nr = (float) Math.sqrt(nx * nx + ny * ny);
                f.x = nx / nr * limit;
                f.y = ny / nr * limit;
                if (rotationEnabled) {
                    f.angle += f.spin * dt;
                }
                return;
            }
        }
        f.resting = false;

        float k = Math.min(1, dt * 3);
        f.vx += (targetX - f.vx) * k;
        f.vy += (targetY - f.vy) * k;
        float dx = f.vx * dt;
        float dy = f.vy * dt;
        float nx = f.x + dx;
        float ny = f.y + dy;

        if (nx * nx + ny * ny > limit * limit) {
            if (running) {
                // bounce off the glass
                float r = (float) Math.sqrt(nx * nx + ny * ny);
                float ux = nx / r;
                float uy = ny / r;
                float dot = f.vx * ux + f.vy * uy;
                f.vx -= 2 * dot * ux;
                f.vy -= 2 * dot * uy;
                nx = ux * limit;
                ny = uy * limit;
            } else {
                // land where the path meets the glass
                float a = dx * dx + dy * dy;
                float b = 2 * (f.x * dx + f.y * dy);
                float c = f.x * f.x + f.y * f.y - limit * limit;
                float t = (float) ((-b + Math.sqrt(Math.max(0, b * b - 4 * a * c))) / (2 * a));
                t = Math.max(0, Math.min(1, t));
                nx = f.x + dx * t;
                ny = f.y + dy * t;
                f.vx = 0;
                f.vy = 0;
                f.resting = true;
            }
        }
        f.x = nx;
        f.y = ny;
        if (rotationEnabled) {
            f.angle += f.spin * dt;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        advance(scene.elapsed);
        if (images == null) {
            return;
        }

        float factor = scene.scaleFactor();
        float cx = scene.width / 2.0f;
        float cy = scene.height - GLASS_HEIGHT * factor;
        for (Flake f : flakes) {
            Bitmap[] styleImages = images[f.styleSeed % images.length];
            Bitmap image = styleImages[f.sizeSeed % styleImages.length];
            Paint paint = paints[f.colorSeed % paints.length];
            float half = image.getWidth() / 2.0f;
            float sx = cx + f.x * factor;
            float sy = cy + f.y * factor;
            if (rotationEnabled) {
                matrix.setTranslate(-half, -half);
                matrix.postRotate(f.angle);
                matrix.postTranslate(sx, sy);
                canvas.drawBitmap(image, matrix, paint);
            } else {
                canvas.drawBitmap(image, sx - half, sy - half, paint);
            }
        }
    }
}
