/*
 * Draws a two-series line chart of download and upload samples read from the shared NetworkStats
 * lists. onCreateView inflates the layout, finds the chart, builds an initial chart with
 * setupChart, and then starts a thread running a DataRefresher that is given this fragment.
 * updateChart rebuilds both series, the axis ranges and a dashed line at the peak value from the
 * same lists. The formatter is created only in setupChart, and updateChart and formatTotals both
 * call it, so setupChart must run before either of them.
 */
package master.ds.app.fragment;

import util.StringDecoder;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import refresh.DataRefresher;

import dev.master.jiodubai.R;

import app.core.NetworkStats;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GraphFragment extends Fragment {


    public LineChart chart;
    public DecimalFormat formatter;
    public ArrayList<Entry> downEntries;

    public static final String colorSeriesOne = StringDecoder.decode("", "");
    public static final String colorAxis = StringDecoder.decode("", "");
    public static final String colorSeriesTwo = StringDecoder.decode("", "");
    public ArrayList<Entry> upEntries;
    /**
     * Set to true only after setupChart returns without throwing inside onCreateView.
     */
    public boolean dataReady = false;
    /**
     * Assigned the NetworkStats list object itself, not a copy, so it holds whatever the shared
     * list currently contains.
     */
    public List<Long> downloadValues;
    public List<Long> uploadValues;

    /**
     * Does nothing until the chart already holds data, which setupChart provides; each call
     * replaces the chart's datasets with new ones rather than appending to them.
     */
    public void updateChart() {
        LineData lineData = chart.getData();
        if (lineData != null) {
            downloadValues = NetworkStats.rxSamples;
            uploadValues = NetworkStats.txSamples;

            downEntries = new ArrayList<>();
            upEntries = new ArrayList<>();
            float maxValue = 0;
            float limitVal = 0;
            String axisUnit = StringDecoder.decode("", "");
            formatTotals();

            // The download list drives the loop, so the upload list must be at least as long as
            // it; otherwise get throws IndexOutOfBoundsException.
            for (int i = 0; i < downloadValues.size(); i++) {

                long downValL = downloadValues.get(i);
                long upValL = uploadValues.get(i);

                // Float division keeps fractions: a sample of 1536 becomes 1.5.
                float downValF = (float) downValL / 1024;
                float upValF = (float) upValL / 1024;
                downEntries.add(new Entry(i, downValF));
                upEntries.add(new Entry(i, upValF));

                // maxValue is the largest value across both series and starts at 0, so empty lists
                // give 0 and the lowest tier, 256.
                if (maxValue < downValF) maxValue = downValF;
                if (maxValue < upValF) maxValue = upValF;

            }

            // Left axis maximum is picked from the largest value
            if (maxValue <= 224) {
                limitVal = 256;
            } else if (maxValue <= 256) {
                limitVal = 512;
            } else if (maxValue <= 448 * 2) {
                limitVal = 1024;
            } else if (maxValue < 1024) {
                limitVal = 2048;
            } else if (maxValue >= 1024) {
                if (maxValue < 1792) {
                    limitVal = 2048;
                } else if (maxValue < 3584) {
                    limitVal = 4096;
                } else if (maxValue < 7168) {
                    limitVal = 8192;
                } else if (maxValue < 14 * 1024) {
                    limitVal = 16384;
                } else {
                    limitVal = 32768;
                }
                axisUnit = StringDecoder.decode("", "");
            }
            LineDataSet uploadDS = new LineDataSet(upEntries, StringDecoder.decode("", ""));
            uploadDS.z = 3;
            uploadDS.E = 0.2f;
            uploadDS.y = true;
            uploadDS.j = false;
            uploadDS.v = Color.parseColor(StringDecoder.decode("", ""));
            uploadDS.w = 5000;
            uploadDS.h0(0.5f);
            uploadDS.j0(0.5f);
            uploadDS.j = false;
            uploadDS.e0(Color.parseColor(colorSeriesOne));
            uploadDS.i0(0);
            uploadDS.B = 0;
            uploadDS.H = false;

            LineDataSet downloadDS = new LineDataSet(downEntries, StringDecoder.decode("", ""));
            downloadDS.z = 3;
            downloadDS.E = 0.2f;
            downloadDS.y = true;
            downloadDS.j = false;
            downloadDS.v = Color.parseColor(StringDecoder.decode("", ""));
            downloadDS.w = 5000;
            downloadDS.h0(0.5f);
            downloadDS.j0(0.5f);
            downloadDS.e0(Color.parseColor(colorSeriesTwo));
            downloadDS.i0(0);
            downloadDS.B = 0;
            downloadDS.r = Color.rgb(0, 102, 0);
            downloadDS.j = false;

            downloadDS.H = false;
            // The dashed line is placed at the exact peak and labeled with the formatted peak plus
            // the unit. It needs the formatter that setupChart creates.
            LimitLine limitline = new LimitLine(maxValue, String.valueOf(formatter.format(maxValue)) + axisUnit);
            limitline.b(1f);
            limitline.l = new DashPathEffect(new float[]{10f, 10f}, 0f);
            limitline.m = 1;
            limitline.a(6f);
            limitline.f = Color.parseColor(colorAxis);
            limitline.i = 0;
            limitline.d = Typeface.DEFAULT;

            XAxis x = chart.getXAxis();
            x.B = 2;
            x.n = true;
            x.o = true;
            x.h(0, true);
            x.a(6f);
            x.g(0);
            x.p = true;
            x.d = Typeface.DEFAULT;
            x.f = Color.parseColor(colorAxis);
            x.a = false;
            x.c(5, 5, 1);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.h(0, true);
            leftAxis.x = limitVal;
            leftAxis.w = true;
            leftAxis.z = Math.abs(limitVal - leftAxis.y);
            leftAxis.g(0);
            leftAxis.c(5, 5, 1);
            // The existing lines are cleared before the single peak line is added, so repeated
            // updates do not stack up lines.
            leftAxis.r.clear();
            leftAxis.r.add(limitline);
            if (leftAxis.r.size() > 6) {
                Log.e("MPAndroiChart",
                        "Warning! You have more than 6 LimitLines on your axis, do you really want that?");
            }
            leftAxis.s = true;
            leftAxis.f = Color.parseColor(colorAxis);
            leftAxis.a(6f);
            leftAxis.a = false;

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.a = true;

            rightAxis.h(10, true);
            // The right axis is the left axis limit divided by 1024, so a limit of 4096 shows as 4
            // on the right.
            rightAxis.x = limitVal / 1024;
            rightAxis.w = true;
            rightAxis.z = Math.abs(limitVal / 1024 - rightAxis.y);
            rightAxis.g(0);
            rightAxis.c(5, 5, 1);
            rightAxis.n = false;
            rightAxis.a(6f);
            rightAxis.f = Color.parseColor(colorAxis);

            lineData.i(0);
            lineData.i(1);

            // The old datasets are emptied before the new ones are added. Download is added first
            // and upload second, which fixes their order within the data.
            List<ILineDataSet> dataSets = lineData.i;
            if (dataSets != null) {
                dataSets.clear();
            }
            lineData.a();

            lineData.b(downloadDS);
            lineData.i.add(downloadDS);


            lineData.b(uploadDS);
            lineData.i.add(uploadDS);
            lineData.a();

            Legend l = chart.getLegend();
            l.a(6f);
            l.d = Typeface.SERIF;
            l.f = 0;
            l.h = 1;
            l.i = 3;
            l.j = 1;
            l.k = false;
            l.a = false;
            chart.getDescription().a = false;

            // The same LineData object is put back on the chart, and invalidate then requests a
            // redraw with the new values.
            chart.setData(lineData);
            chart.getViewPortHandler().o(5);
            chart.getViewPortHandler().p(5);
            chart.h();
            chart.invalidate();
        }
    }

    @SuppressLint("RestrictedApi")
    public final void setupChart() {
        formatter = new DecimalFormat(StringDecoder.decode("", ""));

        downloadValues = NetworkStats.rxSamples;
        uploadValues = NetworkStats.txSamples;
        formatTotals();
        downEntries = new ArrayList<>();
        upEntries = new ArrayList<>();
        float maxValue = 0;
        // Same scaling as in updateChart: each sample is divided by 1024 as a float, and both
        // lists are indexed by the download list's size.
        for (int i = 0; i < downloadValues.size(); i++) {
            long downValL = downloadValues.get(i);
            long upValL = uploadValues.get(i);

            float downValF = (float) downValL / 1024;
            float upValF = (float) upValL / 1024;
            downEntries.add(new Entry(i, downValF));
            upEntries.add(new Entry(i, upValF));

            if (maxValue < downValF) maxValue = downValF;
            if (maxValue < upValF) maxValue = upValF;

        }
        LineDataSet uploadDS = new LineDataSet(downEntries, StringDecoder.decode("", ""));
        uploadDS.h0(0.0f);
        uploadDS.j0(0.0f);
        uploadDS.j = false;
        uploadDS.e0(Color.GREEN);
        uploadDS.i0(0);
        uploadDS.B = 0;

        LineDataSet downloadDS = new LineDataSet(upEntries, StringDecoder.decode("", ""));
        downloadDS.h0(0.0f);
        downloadDS.j0(0.0f);
        downloadDS.j = false;
        downloadDS.e0(Color.RED);
        downloadDS.i0(0);
        downloadDS.B = 0;

        // Download is listed first and upload second, the same order updateChart uses later.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(downloadDS);
        dataSets.add(uploadDS);

        // Values are computed here but never applied to the chart
        formatter.format(maxValue);
        StringDecoder.decode("", "");
        Color.rgb(237, 91, 91);
        Paint.Style style = Paint.Style.FILL_AND_STROKE;
        Utils.c(1.0f);
        new DashPathEffect(new float[]{10f, 10f}, 0f);
        Utils.c(6.0f);
        Typeface typeface = Typeface.DEFAULT;

        XAxis x = chart.getXAxis();
        x.B = 2;
        x.h = Color.GREEN;
        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.a = false;

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.a = false;
        // Setting data here lets the next updateChart call, which returns early on a chart without
        // data, take effect.
        chart.setData(new LineData(dataSets));
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        // Touch is disabled, so the chart is display-only and cannot be panned or zoomed.
        chart.setTouchEnabled(false);
        chart.getViewPortHandler().o(5);
        chart.getViewPortHandler().p(5);
        chart.getDescription().a = false;
        chart.getLegend().a = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.graph, container, false);
        chart = root.findViewById(R.id.chart);
        // When setup throws, dataReady stays false, no refresher thread is started, and the
        // inflated view is still returned.
        try {
            setupChart();
            dataReady = true;
            // The thread is started only after setupChart has succeeded, so the formatter and the
            // chart data already exist when it runs.
            Thread t = new Thread(new DataRefresher(this));
            t.start();
        } catch (Exception e) {

        }
        return root;
    }

    /**
     * Puts each running total into one of three ranges: below 1024, below 1024 squared, or larger.
     * The totals are Long objects unboxed in the comparisons, so a null total throws
     * NullPointerException.
     */
    public void formatTotals() {
        Long valueDownload = NetworkStats.totalDownload;
        Long valueUpload = NetworkStats.totalUpload;
        if (valueDownload < 1024) {
            StringDecoder.decode("", "");
        } else if (valueDownload < 1024 * 1024) {

            // Integer division truncates, so 1536 becomes 1 here.
            long downVal = valueDownload / 1024;
            formatter.format(downVal);
        } else if (valueDownload >= 1024 * 1024) {

            // Double division keeps the fraction: 1572864 divided by 1048576 gives 1.5.
            double downVal = (double) valueDownload / (1024 * 1024);
            formatter.format(downVal);

        }
        //upload
        if (valueUpload < 1024) {
            StringDecoder.decode("", "");
        } else if (valueUpload < 1024 * 1024) {

            long upVal = valueUpload / 1024;
            formatter.format(upVal);
        } else if (valueUpload >= 1024 * 1024) {

            double upVal = (double) valueUpload / (1024 * 1024);
            formatter.format(upVal);

        }


    }
}
