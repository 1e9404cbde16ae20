package com.ixnoza.lwp;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.ixnoza.lwp.springGlobeFree.R;

import java.util.List;

/**
 * The flake settings: the chosen styles, colours and sizes (1-based choices as the preferences
 * store them), the speed (1..10) and the number of flakes.
 */
public class FlakeParams {
    // design pixels across for the sizes 1..3
    static final int[] SIZES = { 10, 16, 24 };

    // style numbers, they name the assets flake1.png, flake2.png...
    int[] styles = { 2 };
    // ARGB colours
    int[] colors = { Color.WHITE };
    // design pixels across
    int[] sizes = { 16 };
    int speed = 5;
    int quantity = 25;
    private Scene scene;

    public FlakeParams(Scene scene) {
        this.scene = scene;
    }

    private static int[] parse(List<String> choices) {
        int[] result = new int[choices.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(choices.get(i).trim());
        }
        return result;
    }

    public void setStyles(List<String> choices) {
        styles = parse(choices);
    }

    public void setColors(List<String> choices) {
        int[] choice = parse(choices);
        TypedArray available = scene.getContext().getResources().obtainTypedArray(R.array.flake_colors);
        colors = new int[choice.length];
        for (int i = 0; i < choice.length; i++) {
            colors[i] = available.getInteger(choice[i] - 1, Color.WHITE);
        }
        available.recycle();
    }

    public void setSizes(List<String> choices) {
        int[] choice = parse(choices);
        sizes = new int[choice.length];
        for (int i = 0; i < choice.length; i++) {
            sizes[i] = SIZES[choice[i] - 1];
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
