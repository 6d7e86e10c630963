/*
 * Shows intimacy counts for the current month and the eight months before it as a filled line
 * chart, with a total and a monthly average above the chart. The fragment registers with the
 * shared SettingsStore in onCreate, unregisters in onDestroy, and reruns updateViews on every
 * settings change. onCreateView binds the views and configures the chart before the first
 * updateViews call. updateViews picks the window of dates, switches between the no-data view and
 * the chart, and builds one data set of real monthly counts plus a padding set that shares its
 * label list.
 */
package com.ralrolia.period.fragments.statistics;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralrolia.period.AppUtils;
import com.ralrolia.period.R;
import com.ralrolia.period.services.SettingsStore;

import java.util.ArrayList;
import java.util.SortedSet;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IntimacyStatisticsFragment extends Fragment implements SettingsStore.SettingsListener {

    private SettingsStore service;
    private DateTimeFormatter monthFormatter;
    private TextView leftValue;
    private TextView rightValue;
    private View noDataView;
    private View avgDataView;
    private LineChart chart;

    {
        // "MMM" prints the short month name in the default locale and is used for the x-axis
        // labels.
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
        // Inflating with a null root means the root element's layout parameters are not resolved
        // against any parent.
        View view = inflater.inflate(R.layout.intimacy_statistics_fragment, null, false);

        chart = (LineChart) view.findViewById(R.id.line_chart_view);

        avgDataView = view.findViewById(R.id.avg_data_view);
        noDataView = view.findViewById(R.id.no_data_view);

        TextView leftLabel = (TextView) view.findViewById(R.id.chart_left_label);
        TextView rightLabel = (TextView) view.findViewById(R.id.chart_right_label);

        leftLabel.setText(R.string.chart_intimacy_total_label);
        rightLabel.setText(R.string.chart_intimacy_avg_label);

        leftValue = (TextView) view.findViewById(R.id.chart_left_value);
        rightValue = (TextView) view.findViewById(R.id.chart_right_value);

        leftValue.setTextColor(getResources().getColor(R.color.chart_intimacy_color));
        rightValue.setTextColor(getResources().getColor(R.color.chart_intimacy_color));
        // The axes are set up before updateViews, so the first data load is drawn with the final
        // configuration.
        configureChart();
        updateViews();
        return view;
    }

    private void updateViews() {
        // onSettingsChanged can fire after onCreate but before onCreateView has found the chart,
        // so a null chart means there is nothing to update yet.
        if (chart != null) {
            // The window runs from the first day of the month eight months back to the last day of
            // this month, with an exclusive upper bound; for any day in May it covers September
            // through May, nine months.
            SortedSet<LocalDate> actualRange = service.getIntimacies()
                    .subSet(new LocalDate().dayOfMonth().withMinimumValue().minusMonths(8), new LocalDate().dayOfMonth().withMaximumValue().plusDays(1));

            if (actualRange.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                avgDataView.setVisibility(View.GONE);
                chart.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                avgDataView.setVisibility(View.VISIBLE);
                chart.setVisibility(View.VISIBLE);
                setChartData(actualRange);
                // The total counts the same nine months, ending on the last day of this month.
                leftValue.setText(String.format("%d",
                        StatisticsCalculator.intimacyCountSince(service,
                                new LocalDate().dayOfMonth().withMaximumValue(), 9))
                );
                // StatisticsCalculator divides by the months actually spanned by the dates found,
                // not by nine.
                rightValue.setText(StatisticsCalculator.formatAverage(StatisticsCalculator.averageIntimacyPerMonth(service, new LocalDate(), 9)));
            }
        }
    }

    private void setChartData(SortedSet<LocalDate> data) {
        ArrayList<String> labels = new ArrayList<>();
        LineDataSet actualDataSet = buildActualDataSet(labels, data);
        LineDataSet placeholderSet = buildPlaceholderDataSet(labels, actualDataSet.getEntryCount());

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(actualDataSet);
        dataSets.add(placeholderSet);

        LineData lineData = new LineData(labels, dataSets);
        lineData.setValueFormatter(new IntegerValueFormatter());
        chart.setData(lineData);
        chart.invalidate();
    }

    private LineDataSet buildActualDataSet(ArrayList<String> labels, SortedSet<LocalDate> data) {
        ArrayList<Entry> entryList = new ArrayList<>();
        // Because data is drawn from the window in updateViews, data.first() is never earlier than
        // the window start, so start is the window start; end is the later of this month's last
        // day and the day after the last date.
        final LocalDate start = AppUtils.minDate(new LocalDate().dayOfMonth().withMinimumValue().minusMonths(8),
                data.first().dayOfMonth().withMinimumValue());
        final LocalDate end = AppUtils.maxDate(new LocalDate().dayOfMonth().withMaximumValue(), data.last()
                .plusDays(1));
        int index = 0;
        // Each step moves to the first of the next month; from the window start this gives nine
        // months, indices 0 to 8, whether end is this month's last day or the first of next month.
        for (LocalDate date = start; date.isBefore(end); date = date.plusMonths(1), index++) {
            // The upper bound is exclusive, so each entry counts the dates from the first to the
            // last day of that month.
            SortedSet<LocalDate> subSet = data.subSet(date,
                    date.plusMonths(1));

            entryList.add(new Entry(subSet.size(), index));

            // Labels are appended in step with entries, so label i names x index i; the
            // placeholder set keeps appending to this same list.
            labels.add(monthFormatter.print(date));
        }

        LineDataSet actualDataSet = new LineDataSet(entryList, "");
        styleDataSet(actualDataSet, true, true);
        return actualDataSet;
    }

    // Pads the chart up to nine points with hidden entries and empty labels
    private LineDataSet buildPlaceholderDataSet(ArrayList<String> labels, int fromIndex) {
        ArrayList<Entry> entryList = new ArrayList<>();
        for (int i = fromIndex; i < 9; i++) {
            labels.add("");
            // Placeholder x indices start at fromIndex, so they continue right after the last real
            // entry.
            entryList.add(new Entry(-1, i));
        }
        LineDataSet placeholderSet = new LineDataSet(entryList, "");
        styleDataSet(placeholderSet, false, false);
        return placeholderSet;
    }

    /**
     * Both sets get the same colours and curve; only value labels and circles are switched, so
     * padding points draw no numbers or dots.
     */
    private void styleDataSet(LineDataSet dataSet, boolean drawValues, boolean drawCircles) {
        dataSet.setDrawFilled(true);
        dataSet.setDrawCubic(true);
        dataSet.setValueTextSize(14);
        dataSet.setCircleRadius(4f);

        // Colours are resolved from resources here, so this needs the fragment to be attached to a
        // context.
        Resources resources = getContext().getResources();
        dataSet.setCircleColor(resources.getColor(R.color.chart_intimacy_color));
        dataSet.setCircleColorHole(resources.getColor(R.color.chart_intimacy_color));
        dataSet.setFillColor(resources.getColor(R.color.chart_intimacy_color_fill));
        dataSet.setColor(resources.getColor(R.color.chart_intimacy_color));
        dataSet.setDrawCircles(drawCircles);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setDrawValues(drawValues);
    }

    private void configureChart() {
        configureXAxis();
        configureLeftAxis();

        // Scaling and clicks are off, so the fixed monthly slots cannot be zoomed or selected.
        chart.setScaleEnabled(false);
        chart.setClickable(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("To get chart, please add intimacy on calendar");
        chart.getLegend().setEnabled(false);
    }

    private void configureLeftAxis() {
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(false);
        // The y axis starts at zero and hides its labels, because each point carries its own
        // integer value label.
        yAxis.setAxisMinValue(0.0f);
        chart.getAxisRight().setEnabled(false);
    }

    private void configureXAxis() {
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(8);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so the store stops calling into a destroyed
        // fragment.
        service.removeListener(this);
    }

    @Override
    public void onSettingsChanged() {
        updateViews();
    }

}
