package com.lantavia.security.reports;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.reports.GraphDay;

/**
 * The week's bar chart of a report card: one bar a day, as high as the day's scanned count against
 * the week's highest, with the day's detections in red at its foot and the weekday under it.
 */
public final class ReportChartView extends View {
    private final Paint scannedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint detectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GraphDay> days = new ArrayList<>();

    public ReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scannedPaint.setColor(Color.parseColor("#FF1E6FD9"));
        detectedPaint.setColor(Color.parseColor("#FFD93025"));
        labelPaint.setColor(Color.parseColor("#FF5F6368"));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDays(List<GraphDay> days) {
        this.days = days;
        invalidate();
    }

    public List<GraphDay> getDays() {
        return days;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (days.isEmpty()) {
            return;
        }
        int highest = 1;
        for (GraphDay day : days) {
            highest = Math.max(highest, day.getScanned());
        }
        float slot = (float) getWidth() / days.size();
        float labelHeight = labelPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        for (int i = 0; i < days.size(); i++) {
            GraphDay day = days.get(i);
            float left = i * slot + slot / 4;
            float right = (i + 1) * slot - slot / 4;
            float top = chartHeight - chartHeight * day.getScanned() / highest;
            canvas.drawRect(left, top, right, chartHeight, scannedPaint);
            float detectedTop = chartHeight - chartHeight * Math.min(day.getTotalScanned(), day.getScanned()) / highest;
            canvas.drawRect(left, detectedTop, right, chartHeight, detectedPaint);
            canvas.drawText(day.getDayLabel(), (left + right) / 2, getHeight() - labelHeight / 4, labelPaint);
        }
    }
}
