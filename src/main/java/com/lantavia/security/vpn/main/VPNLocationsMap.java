/*
 * Shows a map drawable and, when the marker is enabled, draws a white dot at a country's position
 * with up to three expanding, fading rings around it. Country codes map to points on a reference
 * grid 176 units high, and onDraw multiplies them by the view height divided by 176. Each ring is
 * driven by a pair of infinite value animators, one for radius and one for alpha, started a third
 * of a period apart. Only the first radius animator invalidates the view, and that one redraw
 * paints every ring. The animators are built in the constructor, cancelled and cleared on detach,
 * and rebuilt on the next attach.
 */
package com.lantavia.security.vpn.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatImageView;

import com.chilisecurity.security.R;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPNLocationsMap extends AppCompatImageView {

  /**
   * Points are in reference units where the map height is 176, and keys must match exactly, so
   * "DE" finds nothing.
   */
  public static Map<String, Point> countryPoints = new HashMap<>();

  static {
    countryPoints.put("de", new Point(174, 67));
    countryPoints.put("ru", new Point(203, 62));
    countryPoints.put("hk", new Point(274, 103));
    countryPoints.put("in", new Point(239, 97));
    countryPoints.put("jp", new Point(303, 85));
    countryPoints.put("za", new Point(174, 167));
    countryPoints.put("mx", new Point(68, 103));
    countryPoints.put("it", new Point(174, 85));
    countryPoints.put("fr", new Point(168, 73));
    countryPoints.put("es", new Point(156, 79));
    countryPoints.put("br", new Point(109, 144));
    countryPoints.put("se", new Point(180, 56));
    countryPoints.put("sg", new Point(268, 120));
    countryPoints.put("au", new Point(309, 161));
    countryPoints.put("cz", new Point(180, 73));
    countryPoints.put("id", new Point(274, 132));
    countryPoints.put("gb", new Point(162, 67));
    countryPoints.put("tr", new Point(203, 85));
    countryPoints.put("us", new Point(86, 85));
    countryPoints.put("ca", new Point(86, 73));
    countryPoints.put("nl", new Point(168, 67));
  }

  /**
   * Number of concurrent rings, and the length in milliseconds of one ring's grow-and-fade cycle.
   */
  private static final int NR_OF_PULSES = 3;
  private static final int PULSE_TIMEOUT = 3000;

  /**
   * Dot radius in reference units; each ring grows from this value to fifteen times it.
   */
  private float pulseRadius;

  float aspectRatio = 344f / 176;
  float scale = 1;
  int mapDrawableRes;

  /**
   * These stay at 0 when the location is unknown, which places the dot at the top-left corner.
   */
  private float locationX, locationY;

  String location;
  boolean animated;
  boolean showMarker;

  private List<Pair<Animator, Animator>> animatorPairs;
  private Paint pulsePaint;

  public VPNLocationsMap(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (isInEditMode()) {
      return;
    }
    if (attrs == null) {
      throw new IllegalArgumentException("Attributes should be provided to this view,");
    }
    // Attributes are read by index, so the styleable must declare location, animated, showMarker
    // and the map drawable in that order.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VPNLocationsMap);
    location = a.getString(0);
    animated = a.getBoolean(1, false);
    showMarker = a.getBoolean(2, false);
    mapDrawableRes = a.getResourceId(3, R.drawable.map);
    a.recycle();
    setLocation(location);
    setImageDrawable(getResources().getDrawable(mapDrawableRes));
    initAnimations();
  }

  private void initAnimations() {
    pulseRadius = 1.5f;
    animatorPairs = new ArrayList<>();
    pulsePaint = new Paint();
    pulsePaint.setAntiAlias(true);
    pulsePaint.setStyle(Paint.Style.FILL);
    pulsePaint.setColor(Color.WHITE);
    for (int i = 0; i < NR_OF_PULSES; i++) {
      // Radius runs from 1.5 to 22.5 reference units; at a height of 352 the scale is 2, so a ring
      // ends at 45 pixels.
      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(pulseRadius, 15f * pulseRadius);
      scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
      // Integer math gives delays of 0, 1000 and 2000 ms, spacing the three rings evenly across
      // the 3000 ms cycle.
      scaleAnimator.setStartDelay(i * PULSE_TIMEOUT / 3);
      scaleAnimator.setDuration(PULSE_TIMEOUT);
      // All animators tick on the same frame clock, so one listener is enough to redraw every ring
      // each frame.
      if (i == 0) {
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
          }
        });
      }
      // Alpha falls from 170 to 0 over the same duration and delay as the radius, so each ring
      // fades as it grows.
      ValueAnimator alphaAnimator = ValueAnimator.ofInt(170, 0);
      alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
      alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
      alphaAnimator.setStartDelay(i * PULSE_TIMEOUT / 3);
      alphaAnimator.setDuration(PULSE_TIMEOUT);

      animatorPairs.add(new Pair<>(scaleAnimator, alphaAnimator));
    }

    if (showMarker && animated) startAnimations();
  }

  private void setLocation(String loc) {
    // A null or unknown code leaves the previous coordinates unchanged.
    if (loc != null) if (countryPoints.get(loc) != null) {
      locationX = countryPoints.get(loc).x;
      locationY = countryPoints.get(loc).y;
    }
  }

  public void startAnimations() {
    for (Pair<Animator, Animator> aniPair : animatorPairs) {
      ValueAnimator scaleAnimation = (ValueAnimator) aniPair.first;
      ValueAnimator alphaAnimation = (ValueAnimator) aniPair.second;
      scaleAnimation.start();
      alphaAnimation.start();
    }
  }

  public void stopAnimations() {
    for (Pair<Animator, Animator> aniPair : animatorPairs) {
      ValueAnimator scaleAnimation = (ValueAnimator) aniPair.first;
      ValueAnimator alphaAnimation = (ValueAnimator) aniPair.second;
      scaleAnimation.cancel();
      alphaAnimation.cancel();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The list is empty only after a detach, so the first attach after construction does not
    // create a second set of animators.
    if (!isInEditMode() && animatorPairs.isEmpty()) initAnimations();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAnimations();
    // Once cleared, startAnimations and the ring loop in onDraw do nothing until the view is
    // attached again.
    animatorPairs.clear();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isInEditMode()) return;

    super.onDraw(canvas);
    // For example, a height of 352 gives a scale of 2, placing "de" (174, 67) at (348, 134).
    scale = (float) getHeight() / 176;
    float posX = locationX * scale, posY = locationY * scale;
    if (showMarker) {
      // The ring loop leaves the paint at the last ring's alpha, so the dot resets it to fully
      // opaque.
      pulsePaint.setAlpha(255);
      canvas.drawCircle(posX, posY, pulseRadius * scale, pulsePaint);
    }

    if (showMarker && animated) {
      for (Pair<Animator, Animator> aniPair : animatorPairs) {
        ValueAnimator scaleAnimation = (ValueAnimator) aniPair.first;
        ValueAnimator alphaAnimation = (ValueAnimator) aniPair.second;
        Object radialValue = scaleAnimation.getAnimatedValue();
        Object alphaValue = alphaAnimation.getAnimatedValue();
        // A pair is skipped while either animator reports no value.
        if (radialValue == null || alphaValue == null) continue;
        float radialAnimationScale = (float) radialValue;
        int alphaAnimationValue = (int) alphaValue;
        pulsePaint.setAlpha(alphaAnimationValue);
        canvas.drawCircle(posX, posY, radialAnimationScale * scale, pulsePaint);
      }
    }

  }

}
