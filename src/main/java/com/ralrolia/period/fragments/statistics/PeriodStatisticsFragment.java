/*
 * Shows the period ranges that PeriodCalculator returns for a count of nine as a bar chart of
 * cycle lengths overlaid with a line of period lengths, plus the average cycle and period length.
 * It listens to SettingsStore from onCreate to onDestroy and redraws through updateViews on each
 * change. updateViews fetches the ranges, switches between the no-data view and the chart, and
 * hands the ranges to setChartData. setChartData builds one bar entry and one line entry per range
 * on a shared label list, then pads the line to nine slots.
 */
package com.ralrolia.period.fragments.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrolia.period.PeriodCalculator;
import com.ralrolia.period.PeriodCalculator.DateRange;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PeriodStatisticsFragment extends Fragment implements SettingsStore.SettingsListener {
    private SettingsStore service;
    private TextView leftValue;
    private TextView rightValue;
    private CombinedChart barChart;
    private DateTimeFormatter monthFormatter;
    private View noDataView;
    private View avgDataView;

    {
        monthFormatter = DateTimeFormat.forPattern("MMM");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = SettingsStore.getInstance(getContext());
        service.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.periods_statistics_fragment, null, false);

        barChart = (CombinedChart) view.findViewById(R.id.bar_chart);

        avgDataView = view.findViewById(R.id.avg_data_view);
        noDataView = view.findViewById(R.id.no_data_view);

        TextView leftLabel = (TextView) view.findViewById(R.id.chart_left_label);
        TextView rightLabel = (TextView) view.findViewById(R.id.chart_right_label);

        leftLabel.setText(R.string.chart_period_cycle_lable);
        rightLabel.setText(R.string.chart_period_period_label);

        leftValue = (TextView) view.findViewById(R.id.chart_left_value);
        rightValue = (TextView) view.findViewById(R.id.chart_right_value);

        leftValue.setTextColor(getResources().getColor(R.color.chart_period_color));
        rightValue.setTextColor(getResources().getColor(R.color.chart_period_color));
        configureChart();
        updateViews();
        return view;
    }

    private void updateViews() {
        // avgDataView is only set in onCreateView, so a settings change that arrives earlier finds
        // it null and skips the update.
        if (avgDataView != null) {
            List<DateRange<LocalDate, LocalDate>> actualRange = PeriodCalculator.getPeriodRanges(service.getPeriods(), 9);

            if (actualRange.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
                avgDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                avgDataView.setVisibility(View.VISIBLE);
                setChartData(actualRange);
                // The averages use a second list fetched with the same arguments, separate from
                // the list passed to setChartData.
                List<DateRange<LocalDate, LocalDate>> lastNineRanges = PeriodCalculator.getPeriodRanges(service.getPeriods(), 9);
                // The cycle average needs at least two ranges and shows "-" otherwise; the period
                // average shows a value whenever any range exists.
                leftValue.setText(StatisticsCalculator.formatAverage(StatisticsCalculator.averageCycleLength(lastNineRanges)));
                rightValue.setText(StatisticsCalculator.formatAverage(StatisticsCalculator.averagePeriodLength(lastNineRanges)));
            }
        }
    }

    private void setChartData(List<DateRange<LocalDate, LocalDate>> data) {
        // Ranges go through sortRanges before indexing, and x positions follow the list order left
        // after that call.
        PeriodCalculator.sortRanges(data);
        ArrayList<BarEntry> cycleEntries = new ArrayList<>();
        ArrayList<Entry> periodEntries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        int index = 0;

        for (DateRange<LocalDate, LocalDate> range : data) {
            Integer cycleLength = PeriodCalculator.daysToNextPeriodStart(range, service);
            int periodLength = PeriodCalculator.periodLength(range);
            // A null cycle length becomes the days from this range's start up to today with both
            // ends counted; a range that started ten days ago gives 11, and one starting today or
            // later gives 0.
            if (cycleLength == null) {
                final LocalDate today = new LocalDate();
                cycleLength = range.getStart().isBefore(today)
                        ? Days.daysBetween(range.getStart(),
                        new LocalDate()).getDays() + 1 : 0;
            }
            periodEntries.add(new Entry(periodLength, index));
            cycleEntries.add(new BarEntry(cycleLength, index));

            // Each label is the short month name of the range start, so two ranges starting in the
            // same month share a label text.
            labels.add(monthFormatter.print(range.getStart()));
            index++;
        }

        // Pads the chart up to nine points with hidden entries and empty labels
        for (; index < 9; index++) {
            // Only the line gets padding entries; the bar list keeps one entry per range while the
            // labels grow to nine.
            periodEntries.add(new Entry(-1, index));
            labels.add("");
        }

        LineDataSet periodsDataSet = new LineDataSet(periodEntries, getString(R.string.app_period));

        periodsDataSet.setCircleColor(getResources().getColor(R.color.chart_period_color));
        periodsDataSet.setCircleColorHole(getResources().getColor(R.color.chart_period_color));
        // setColors with a context resolves these colour resource ids, whereas the circle colours
        // above are resolved directly.
        periodsDataSet.setColors(new int[]{R.color.chart_period_color}, getContext());
        periodsDataSet.setCircleRadius(3f);
        periodsDataSet.setDrawCubic(true);
        periodsDataSet.setValueFormatter(new IntegerValueFormatter());
        // Value text colours are matched to entries by position, so padding points and zero values
        // get transparent labels.
        periodsDataSet.setValueTextColors(colorsForLineEntries(periodEntries));
        periodsDataSet.setDrawHighlightIndicators(false);
        periodsDataSet.setValueTextSize(14);
        periodsDataSet.setLineWidth(2);
        LineData periodData = new LineData(labels, periodsDataSet);


        BarDataSet cycleDataSet = new BarDataSet(cycleEntries, getString(R.string.chart_legend_cycle));
        cycleDataSet.setColors(new int[]{R.color.chart_cycle_color}, getContext());
        cycleDataSet.setValueFormatter(new IntegerValueFormatter());
        cycleDataSet.setValueTextColors(colorsForBarEntries(cycleEntries));
        cycleDataSet.setValueTextSize(14);
        cycleDataSet.setHighlightEnabled(false);

        BarData barData = new BarData(labels, cycleDataSet);

        // Bar data and line data share one label list, so bar i and point i sit on the same x
        // slot.
        CombinedData combinedData = new CombinedData(labels);
        combinedData.setData(barData);
        combinedData.setData(periodData);

        barChart.setData(combinedData);
        barChart.invalidate();
    }

    private List<Integer> colorsForLineEntries(ArrayList<Entry> entries) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Entry entry : entries) {
            // Values under 0.001 count as empty: the -1 padding points and zero lengths get
            // transparent text, so no "-1" or "0" is printed.
            if (entry.getVal() < 0.001f) {
                list.add(Color.TRANSPARENT);
            } else {
                list.add(Color.BLACK);
            }
        }
        return list;
    }

    private List<Integer> colorsForBarEntries(ArrayList<BarEntry> entries) {
        ArrayList<Integer> list = new ArrayList<>();
        for (BarEntry entry : entries) {
            // The same threshold applies to bars and hides the label of a zero-day cycle for a
            // range starting today or later.
            if (entry.getVal() < 0.001f) {
                list.add(Color.TRANSPARENT);
            } else {
                list.add(Color.BLACK);
            }
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in onCreate.
        service.removeListener(this);
    }

    @Override
    public void onSettingsChanged() {
        updateViews();
    }


    private void configureChart() {
        configureXAxis();
        configureLeftAxis();

        barChart.setClickable(false);
        // Zoom and clicks are off, so the chart only displays values.
        barChart.setScaleEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("To get chart, please add period on calendar");
    }

    private void configureLeftAxis() {
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        // The axis starts at zero and its labels are hidden, because values are printed on the
        // bars and points.
        yAxis.setAxisMinValue(0.0f);
        barChart.getAxisRight().setEnabled(false);
    }

    private void configureXAxis() {
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(8);
    }
}
