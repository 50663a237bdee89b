/*
 * Draws a row of tick marks along the top edge of a progress bar, one every 5 steps out of
 * totalSteps. Steps that are multiples of 100 get the longer major length, and a line spans the
 * full width at the top.
 */
package com.lantavia.security.vpn.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.chilisecurity.security.R;


public class VPNProgressBar extends ProgressBar {

  private Paint gradePaint;
  private int gradeColor;
  private float majorLength, minorLength;
  private int totalSteps;

  public VPNProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VPNProgressBar);
    // A missing attribute defaults to 0, which turns the tick marks off in onDraw.
    totalSteps = a.getInt(0, 0);
    a.recycle();

    gradeColor = context.getResources().getColor(R.color.obsidian30);
    majorLength = context.getResources().getDimension(R.dimen.vpn_quota_grade_length);
    minorLength = context.getResources().getDimension(R.dimen.vpn_quota_grade_minor_length);
    gradePaint = new Paint();
    gradePaint.setAntiAlias(true);
    gradePaint.setStyle(Paint.Style.STROKE);
    gradePaint.setStrokeWidth(1);
    gradePaint.setColor(gradeColor);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (totalSteps <= 0) return;
    int width = getMeasuredWidth();
    float measuredX;
    // With 300 steps and a width of 600, ticks fall at x = 10, 20, … 590, and the one at step 100
    // (x = 200) is major; neither end gets a tick.
    for (int i = 5; i < totalSteps; i += 5) {
      measuredX = (float)i / totalSteps * width;
      if (i % 100 == 0)
        canvas.drawLine(measuredX, 0, measuredX, majorLength, gradePaint);
      else
        canvas.drawLine(measuredX, 0, measuredX, minorLength, gradePaint);
    }
    canvas.drawLine(0, 0, width, 0 , gradePaint);
  }

}
