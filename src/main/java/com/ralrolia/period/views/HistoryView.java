/*
 * Draws a one-year grid of recorded and predicted period days on a canvas. There are 13 columns, a
 * label column then January to December, and 32 rows, a header then days 1 to 31. Every onDraw
 * re-reads the periods, recomputes the cell sizes from the current view size, and then paints the
 * grid, labels, recorded days in the primary colour and predicted days in the light colour, in
 * that order, all sharing one Paint.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;

import java.util.SortedSet;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryView extends View {

    private final int dividerColor = getResources().getColor(R.color.history_divider);

    private int primaryColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary);
    private int primaryLightColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_light);

    private SettingsStore periodStore;
    private SortedSet<LocalDate> markedDates;
    private int year;
    private Canvas canvas;
    private int offsetX;
    private int offsetY;
    private int contentWidth;
    private int contentHeight;
    private int cellWidth;
    private int cellHeight;
    private DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM");
    private float strokeWidth = AppUtils.dpToPixels(1f, getResources());
    private float dotRadius;
    private Paint paint = new Paint();

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        periodStore = SettingsStore.getInstance(context);
        year = new LocalDate().getYear();
    }

    private void measureLayout() {
        markedDates = periodStore.getPeriods();

        // The remainder of dividing into 13 columns and 32 rows is split evenly as margins. For a
        // width of 1000, 1000 % 13 = 12, so offsetX = 6, contentWidth = 988 and cellWidth = 76.
        offsetX = (getWidth() % 13) / 2;
        offsetY = (getHeight() % 32) / 2;

        contentWidth = getWidth() - 2 * offsetX;
        contentHeight = getHeight() - 2 * offsetY;

        cellWidth = contentWidth / 13;
        cellHeight = contentHeight / 32;

        // Day markers use a quarter of the smaller cell side.
        dotRadius = Math.min(cellHeight, cellWidth) / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.canvas = canvas;

        measureLayout();
        // The canvas is translated before anything else is drawn, so every later coordinate is
        // relative to the centred content area.
        translateCanvas();
        setupPaint();
        drawGrid();
        drawYearLabel();
        drawDayNumbers();
        drawMonthLabels();
        drawPeriodDays();
        drawPredictedDays();
    }

    private void translateCanvas() {
        canvas.translate(offsetX, offsetY);
    }

    private void setupPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private void drawGrid() {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(dividerColor);

        int x = 0;
        // Fourteen vertical lines bound the 13 columns, and 33 horizontal lines bound the 32 rows;
        // horizontal lines are raised by half a stroke.
        for (int i = 0; i < 14; i++) {
            canvas.drawLine(x, 0, x, contentHeight, paint);
            x += cellWidth;
        }

        int y = 0;
        for (int i = 0; i < 33; i++) {
            canvas.drawLine(0, y - strokeWidth / 2f, contentWidth, y - strokeWidth / 2f, paint);
            y += cellHeight;
        }
    }

    private void drawYearLabel() {
        String text = String.valueOf(year);
        float textSize = fitTextSizeToRatio(text, 0.7f);
        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = paint.measureText(text);

        // The year is centred in the top-left corner cell and sized to 70% of the cell rather than
        // the 60% used for the other labels.
        canvas.drawText(text, cellWidth / 2 - textWidth / 2f, cellHeight / 2 + bounds.height() / 2, paint);
    }

    private void drawDayNumbers() {
        // All day numbers share one size measured on "22", so one- and two-digit numbers match.
        float textSize = fitTextSize("22");
        paint.setColor(Color.BLACK);

        int y = cellHeight;
        for (int i = 0; i < 31; i++) {
            paint.setTextSize(textSize);
            String text = "" + (i + 1);
            float textWidth = paint.measureText(text);

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, cellWidth / 2 - textWidth / 2f, cellHeight / 2 + y + bounds.height() / 2, paint);

            y += cellHeight;
        }
    }

    private void drawMonthLabels() {
        // Only month names are needed, so the loop starts at January of the current year whatever
        // year is shown; the names follow the default locale of the "MMM" pattern.
        LocalDate month = new LocalDate().monthOfYear().withMinimumValue();
        int x = cellWidth;
        float textSize = fitTextSize("JAN");

        for (int i = 0; i < 12; i++) {
            paint.setTextSize(textSize);
            String text = monthFormatter.print(month).toUpperCase();
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float textWidth = paint.measureText(text);
            canvas.drawText(text, x + cellWidth / 2 - textWidth / 2f, cellHeight / 2 + bounds.height() / 2, paint);

            x += cellWidth;
            month = month.plusMonths(1);
        }
    }

    private void drawPeriodDays() {
        paint.setColor(primaryColor);
        LocalDate yearStartDate = new LocalDate().withYear(year).dayOfYear().withMinimumValue();
        LocalDate yearEndDate = new LocalDate().withYear(year).dayOfYear().withMaximumValue();
        // headSet is exclusive, so the bound is the day after the last day of the year
        SortedSet<LocalDate> datesToDraw = markedDates.tailSet(yearStartDate).headSet(yearEndDate.plusDays(1));
        drawDays(datesToDraw);
    }

    private void drawPredictedDays() {
        paint.setColor(primaryLightColor);
        LocalDate startDate = new LocalDate().withYear(year).withDayOfYear(1);
        LocalDate endDate = new LocalDate().withYear(year).dayOfYear().withMaximumValue();
        // Predictions run from today to the end of the shown year, and each day is clipped to that
        // year's bounds before drawing.
        for (PeriodCalculator.DateRange<LocalDate, LocalDate> range : PeriodCalculator.getPredictedPeriods(periodStore, new LocalDate(), endDate)) {
            // Starting one day early and incrementing before drawing covers the range from its
            // start through its end inclusive.
            LocalDate day = new LocalDate(range.getStart()).minusDays(1);
            while (day.isBefore(range.getEnd())) {
                day = day.plusDays(1);
                if (!day.isBefore(startDate) && !day.isAfter(endDate)) {
                    drawDay(day);
                }
            }
        }
    }

    private void drawDay(LocalDate day) {
        int month = day.getMonthOfYear();
        int dayOfMonth = day.getDayOfMonth();
        // Month 1 to 12 and day 1 to 31 map straight to column and row, which leaves column 0 and
        // row 0 for the labels. The square is inset by a quarter cell on each side.
        float leftPos = month * cellWidth;
        float top = dayOfMonth * cellHeight;
        canvas.drawRect(leftPos + cellWidth / 4f, top + cellHeight / 4f, leftPos + 3f * cellWidth / 4f, top + 3f * cellHeight / 4f, paint);
    }

    private void drawDays(SortedSet<LocalDate> dates) {
        for (LocalDate date : dates) {
            drawDay(date);
        }
    }

    private float fitTextSize(String text) {
        return fitTextSizeToRatio(text, 0.6f);
    }

    /**
     * The size starts at 3dp and grows by one pixel until the text's bounds reach ratio times the
     * cell height or width; the last size below that is returned. For example, with cellHeight 30
     * and ratio 0.6 the target height is 18.
     */
    private float fitTextSizeToRatio(String text, float ratio) {
        float size = AppUtils.dpToPixels(3, getResources());
        float targetHeight = ratio * cellHeight;
        float targetWidth = ratio * cellWidth;
        while (true) {
            size += 1;
            paint.setTextSize(size);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.height() >= targetHeight ||
                    bounds.width() >= targetWidth) {
                return size - 1;
            }
        }
    }

    /**
     * The new year is only used at the next onDraw, and this method does not request one.
     */
    public void setYear(int year) {
        this.year = year;
    }
}
