/*
 * Draws each Caldroid date cell from the shared day map by stacking drawables into one
 * LayerDrawable background. Each cell's date is looked up in the map, and a missing entry leaves
 * the background Caldroid set. When an entry exists, one layer is added for each set flag, on top
 * of a base cell background. Layer paddings are read from dimension resources once in the
 * constructor, and the cycle-day number is drawn into a small bitmap on demand.
 */
package com.ralrolia.period.fragments.calendar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.fragments.calendar.CalendarDayModel.DayInfo;
import com.ralrolia.period.services.SettingsStore;

import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class CalendarGridAdapter extends com.roomorama.caldroid.CaldroidGridAdapter {


    /**
     * This is the model's live map, read on every cell draw, so changes from rebuildDays appear on
     * the next redraw without a new adapter.
     */
    private final SortedMap<LocalDate, DayInfo> dayInfos;
    private final SettingsStore periodService;
    private final Rect selectedPadding;
    private final Rect fertilePadding;
    private final FragmentActivity context;
    private final Rect emptyPadding;

    public CalendarGridAdapter(FragmentActivity context, int month, int year,
                               Map<String, Object> caldroidData,
                               Map<String, Object> extraData,
                               SortedMap<LocalDate, CalendarDayModel.DayInfo> dayInfos) {
        super(context, month, year, caldroidData, extraData);
        this.periodService = SettingsStore.getInstance(context);
        this.dayInfos = dayInfos;
        this.context = context;
        emptyPadding = new Rect(0, 0, 0, 0);
        selectedPadding = new Rect(
                (int)resources.getDimension(R.dimen.calendar_cell_selected_padding_l),
                (int)resources.getDimension(R.dimen.calendar_cell_selected_padding_top),
                (int)resources.getDimension(R.dimen.calendar_cell_selected_padding_r),
                (int)resources.getDimension(R.dimen.calendar_cell_selected_padding_bottom));

        fertilePadding = new Rect(
                (int)resources.getDimension(R.dimen.calendar_cell_fertile_padding),
                (int)resources.getDimension(R.dimen.calendar_cell_fertile_padding),
                (int)resources.getDimension(R.dimen.calendar_cell_fertile_padding),
                (int)resources.getDimension(R.dimen.calendar_cell_fertile_padding));
    }

    @Override
    protected void setCustomResources(hirondelle.date4j.DateTime dateTime, View cellView, TextView dateTextView) {
        // date4j and Joda both number months from 1, so year, month and day pass straight into
        // LocalDate.
        DayInfo dayInfo = dayInfos.get(new LocalDate(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()));
        if (dayInfo != null) {
            // layers and offsets are kept in step, with each add to one matched by an add to the
            // other, so index i of offsets gives the inset for layer i.
            List<Drawable> layers = new ArrayList<>();
            List<Rect> offsets = new ArrayList<>();

            // Layers are drawn bottom to top in the order they are added. The base background,
            // projected color and today border therefore sit under the markers, and the note icon
            // sits on top.
            layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.cell_bg));
            offsets.add(emptyPadding);

            if(dayInfo.getProjected()){
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.color.calendar_day_projected));
                offsets.add(emptyPadding);
            }

            if (dayInfo.getToday()) {
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.calendar_cell_red_border));
                offsets.add(emptyPadding);
            }

            if(dayInfo.getIntimacy()){
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.calendar_cell_intimacy));
                offsets.add(fertilePadding);
            }

            if (dayInfo.getPeriod()) {
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_done_primary_color));
                offsets.add(selectedPadding);
            }

            // Ovulation takes the place of the fertile marker, so a day with both flags shows only
            // ovulation.
            if (dayInfo.getOvulation()) {
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.calendar_cell_ovulation));
                offsets.add(fertilePadding);
            } else if  (dayInfo.getFertile()) {
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.calendar_cell_fertile));
                offsets.add(fertilePadding);
            }

            if (dayInfo.getCycleDay() != null) {
                BitmapDrawable cycleDay = createDayBadge(String.valueOf(dayInfo.getCycleDay()));
                cycleDay.setGravity(Gravity.TOP | Gravity.RIGHT);
                layers.add(cycleDay);
                offsets.add(emptyPadding);
            }

           if (dayInfo.getNote()) {
                layers.add(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.calendar_cell_notes));
                offsets.add(emptyPadding);
            }

            LayerDrawable layerDrawable = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));

            // setLayerInset shrinks each layer by its rect, so markers with fertile or selected
            // padding sit inside the cell edges.
            for (int i = 0; i < offsets.size(); i++) {
                Rect offset = offsets.get(i);
                layerDrawable.setLayerInset(i, offset.left, offset.top, offset.right, offset.bottom);
            }
            cellView.setBackground(layerDrawable);
        }
    }

    public BitmapDrawable createDayBadge(String day) {
        // The badge is a transparent 13 by 11 dp bitmap with bold 8 dp text. drawText takes the
        // baseline, so a y of 10 dp puts the digits near the bottom of the bitmap, which the
        // caller pins to the cell's top-right corner.
        Bitmap image = Bitmap.createBitmap(dpToPx(13), dpToPx(11), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);

        Resources resources = context.getResources();
        paint.setColor(resources.getColor(R.color.divider));
        paint.setTextSize(dpToPx(8));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Canvas canvas = new Canvas(image);
        canvas.drawText(day, 0, 0 + dpToPx(10), paint);

        return new BitmapDrawable(resources, image);
    }

    /**
     * Converts through AppUtils and truncates the result to a whole pixel.
     */
    public int dpToPx(int dp) {
        return (int)AppUtils.dpToPixels(dp, context.getResources());
    }
}
