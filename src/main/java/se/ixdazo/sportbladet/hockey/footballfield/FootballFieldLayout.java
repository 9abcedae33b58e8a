/*
 * A LinearLayout that stores an aspect ratio fixed at construction and hands it back through
 * getAspect; nothing in this class applies it.
 */
package se.ixdazo.sportbladet.hockey.footballfield;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class FootballFieldLayout extends LinearLayout {

    private float aspect;

    public FootballFieldLayout(Context context, float aspect) {
        super(context);
        this.aspect = aspect;
    }

    public float getAspect() {
        return aspect;
    }

}
