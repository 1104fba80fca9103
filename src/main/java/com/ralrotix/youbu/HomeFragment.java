/*
 * Shows the home screen's two swipeable pages: one with today's steps and a stick chart of recent
 * days, one with the previous day's sleep as a pie chart and counts. Each onResume rebuilds both
 * pages through reInitUI from stored data. reinitSteps reads today's count from Preferences and
 * the goal from the login info, fills the text views, then turns DBManager's history array into
 * chart sticks. reinitSleep queries DBManager for sleep and feeds setPieChart. Afterwards onResume
 * broadcasts a history-step read request and shows dialogs or hints chosen by the Bluetooth state
 * held in YoubuApplication.
 */
package com.ralrotix.youbu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.entity.TitleValueColorEntity;
import cn.limc.androidcharts.view.ColoredSlipStickChart;
import cn.limc.androidcharts.view.PieChart;

import com.ralrotix.base.amap.Logger;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.youbu.bean.ExerciseParams;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.SleepParams;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.view.AlterDialog;
import com.ralrotix.youbu.view.PagerScrollView;
import com.ralrotix.youbu.view.ReadStepsDialog;
import com.ralrotix.youbu.view.RunTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends BaseSharedFragment {
    /**
     * Built fresh in each reinitSteps from today's steps and the goal; setSteps(int[]) reads its
     * goal, so it must be assigned before that call and is null until the first reinitSteps.
     */
    private ExerciseParams exerciseManager;

    /**
     * Shows today's count; the step click handler sets it to "--" until setCurrentSteps writes a
     * new count.
     */
    RunTextView setpCountTV;
    /**
     * The four colours are filled from resources in initColor and used both for the sleep legend
     * and for the pie slices, so each slice matches its legend swatch.
     */
    private int lightColor;
    private int deepColor;
    private int awakeColor;
    private int sleepColor;
    private PieChart pieChart;

    private ColoredSlipStickChart coloredSlipStickChart;
    /**
     * Rebuilt by setSteps(int[]) with real values at even positions and zero-height spacers
     * between them, giving 2n-1 entries for n values.
     */
    private ArrayList<IStickEntity> stepSticks;
    private TextView title;
    private TextView leftTitle;
    private TextView rightTitle;

    private PagerScrollView.OnPageChangedListener onPageChangedListener = new PagerScrollView.OnPageChangedListener() {
        @Override
        public void onPageChanged(final int currentPage) {
            // Page 0 is the exercise page and any other index is treated as the sleep page; on
            // page 0 the left side title is hidden and the right shown, on the other page the
            // reverse, using INVISIBLE so the title bar keeps its spacing.
            if (currentPage == 0) {
                title.setText("运动");
                leftTitle.setVisibility(View.INVISIBLE);
                rightTitle.setVisibility(View.VISIBLE);
            } else {
                title.setText("睡眠");
                leftTitle.setVisibility(View.VISIBLE);
                rightTitle.setVisibility(View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener exerciseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View clickedView) {
            switch (clickedView.getId()) {
                case R.id.home_steps:
                    // The cast assumes the host activity is MainActivity and throws
                    // ClassCastException otherwise; the "--" placeholder is replaced only when
                    // setCurrentSteps or reinitSteps writes a count.
                    setpCountTV.setText("--");
                    ((MainActivity) getActivity()).readTodaySteps();
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * defColor marks days at or above the goal and faileColor days below it; setSteps(int[])
     * chooses between them.
     */
    private int defColor = Color.rgb(113, 113, 113);
    private int faileColor = Color.rgb(238, 96, 25);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        title = (TextView) view.findViewById(R.id.home_title);
        leftTitle = (TextView) view.findViewById(R.id.home_title_left);
        rightTitle = (TextView) view.findViewById(R.id.home_title_right);

        setpCountTV = (RunTextView) view.findViewById(R.id.home_steps);

        // Tapping the sleep length sends the same history-step broadcast that onResume sends.
        view.findViewById(R.id.home_sleep_length).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.ralrotix.youbu.action.READ_HISTORY_STEPS");
                getActivity().sendBroadcast(intent);
            }
        });

        PagerScrollView pagerScrollView = (PagerScrollView) view.findViewById(R.id.home_view_pager);
        pagerScrollView.setOnPageChangedListener(onPageChangedListener);

        // Each page is given the full window width so the pager moves one screen per page; on a
        // display 1080 pixels wide both pages get width 1080.
        int winWidth = getWinWidth();

        LinearLayout pager1 = (LinearLayout) view.findViewById(R.id.home_pager1);
        LinearLayout.LayoutParams pager1Params = new LinearLayout.LayoutParams(winWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pager1.setLayoutParams(pager1Params);

        LinearLayout pager2 = (LinearLayout) view.findViewById(R.id.home_pager2);
        LinearLayout.LayoutParams pager2Params = new LinearLayout.LayoutParams(winWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pager2.setLayoutParams(pager2Params);

        // onClickListener is not declared in this class, so these two buttons use the one
        // inherited from BaseSharedFragment.
        view.findViewById(R.id.share).setOnClickListener(onClickListener);
        view.findViewById(R.id.history).setOnClickListener(onClickListener);
        view.findViewById(R.id.home_steps).setOnClickListener(exerciseOnClickListener);

        coloredSlipStickChart = (ColoredSlipStickChart) view.findViewById(R.id.coloredslipstickchart);

        pieChart = (PieChart) view.findViewById(R.id.sleep_piechart);

        // Colours are loaded here, before onResume runs reinitSleep, because setPieChart and the
        // legend read these fields.
        initColor(view);

        return view;
    }

    /**
     * Fills a fresh DisplayMetrics from the activity's default display and returns its width in
     * pixels.
     */
    private int getWinWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reapplies the whole chart configuration and then the data on every call; reinitSteps calls
     * it after each rebuild of stepSticks.
     */
    private void initColoredSlipStickChart() {
        coloredSlipStickChart.setDateIsDay(false);

        coloredSlipStickChart.setAxisXColor(Color.LTGRAY);
        coloredSlipStickChart.setAxisYColor(Color.LTGRAY);
        coloredSlipStickChart.setLatitudeColor(Color.GRAY);
        coloredSlipStickChart.setLongitudeColor(Color.GRAY);
        coloredSlipStickChart.setBorderColor(Color.LTGRAY);

        coloredSlipStickChart.setLongitudeFontColor(Color.BLACK);
        coloredSlipStickChart.setLatitudeFontColor(Color.BLACK);

        coloredSlipStickChart.setBackgroundColor(Color.WHITE);

        // The chart works the value axis out from the data it is given.
        coloredSlipStickChart.setLatitudeNum(2);
        coloredSlipStickChart.setLongitudeNum(3);

        coloredSlipStickChart.setMaxValue(600);
        coloredSlipStickChart.setMinValue(100);

        coloredSlipStickChart.setDisplayFrom(0);
        // With seven history values setSteps(int[]) produces 2*7-1 = 13 entries, so this default
        // window covers them all; zooming keeps at least 5 in view.
        coloredSlipStickChart.setDisplayNumber(13);// 设置默认显示的条数
        coloredSlipStickChart.setMinDisplayNumber(5);
        coloredSlipStickChart.setZoomBaseLine(0);

        coloredSlipStickChart.setDisplayLongitudeTitle(true);
        coloredSlipStickChart.setDisplayLatitudeTitle(true);
        coloredSlipStickChart.setDisplayLatitude(true);
        coloredSlipStickChart.setDisplayLongitude(true);

        coloredSlipStickChart.setDataQuadrantPaddingTop(5);
        coloredSlipStickChart.setDataQuadrantPaddingBottom(5);
        coloredSlipStickChart.setDataQuadrantPaddingLeft(5);
        coloredSlipStickChart.setDataQuadrantPaddingRight(5);

        coloredSlipStickChart.setAxisYTitleQuadrantWidth(50);
        coloredSlipStickChart.setAxisXTitleQuadrantHeight(20);

        coloredSlipStickChart.setAxisXPosition(1);
        coloredSlipStickChart.setAxisYPosition(8);

        // stepSticks must already be filled by setSteps(int[]); reinitSteps calls this only after that.
        coloredSlipStickChart.setStickData(new ListChartData<IStickEntity>(stepSticks));
    }

    /**
     * Walks steps from last to first: pass i takes steps[n-1-i] at position i*2 and, except after
     * the final value, adds a zero spacer at i*2+1 with the same colour. For {4000, 9000} with
     * goal 8000 the list is 9000 in defColor at 0, a spacer at 1, and 4000 in faileColor at 2. A
     * value equal to the goal keeps defColor, and an empty array gives an empty list.
     */
    public void setSteps(int[] steps) {
        stepSticks = new ArrayList<IStickEntity>();
        for (int i = 0; i < steps.length; i++) {
            // sticks are drawn in reverse order, so colour by the value actually shown
            int value = steps[steps.length - i - 1];
            int color = defColor;
            if (exerciseManager.getGoal() > value) {
                color = faileColor;
            }

            stepSticks.add(new ColoredStickEntity(value, 0, i * 2, color));
            if (i < steps.length - 1) {
                stepSticks.add(new ColoredStickEntity(0, 0, i * 2 + 1, color));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // reInitUI relies on getView(), which is set by now because onCreateView has returned; the
        // hint checks then read the current Bluetooth state.
        reInitUI();
        Intent intent = new Intent("com.ralrotix.youbu.action.READ_HISTORY_STEPS");
        getActivity().sendBroadcast(intent);
        showConnectHint();
        showReadStepsDialog();
        showKnockHint();
    }

    /**
     * The tag lookup keeps repeated resumes from stacking a second copy of the dialog; since it is
     * not cancelable, it closes through its buttons, handled by dialogOnClickListener.
     */
    public void showConnectHint() {
        // state 0: no device bound yet
        if (YoubuApplication.getYoubuContext().getBleState() == YoubuApplication.BLE_STATE_NO_BOND
                && getFragmentManager().findFragmentByTag("footprint_dialog") == null) {
            Bundle arguments = new Bundle();
            arguments.putString("alert-message", "未绑定设备，是否马上绑定？");
            arguments.putString("ok-btn-text", "确定");
            arguments.putString("cancel-btn-text", "取消");
            arguments.putString("alert-title", "提示");
            AlterDialog alterDialog = new AlterDialog();
            alterDialog.setArguments(arguments);
            alterDialog.setCancelable(false);
            alterDialog.setOnClickListener(dialogOnClickListener);
            alterDialog.show(getFragmentManager(), "footprint_dialog");
        }
    }

    /**
     * Shown only while services are available and the read-steps hint flag in Preferences is set.
     */
    public void showReadStepsDialog() {
        if (YoubuApplication.getYoubuContext().getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES
                && Preferences.isShowReadStepsHint(getActivity())) {
            ReadStepsDialog readStepsDialog = new ReadStepsDialog();
            readStepsDialog.show(getFragmentManager(), "read_steps_dialog");
        }
    }

    /**
     * The knock indicator is visible only during scanning; INVISIBLE rather than GONE keeps its
     * space in the layout.
     */
    public void showKnockHint() {
        if (YoubuApplication.getYoubuContext().getBleState() == YoubuApplication.BLE_STATE_ON_SCANNING) {
            getView().findViewById(R.id.home_knock).setVisibility(View.VISIBLE);
            Logger.log(getTag(), "++++++++++++++++++++++++++");
        } else {
            getView().findViewById(R.id.home_knock).setVisibility(View.INVISIBLE);
            Logger.log(getTag(), "==========================");
        }

    }

    /**
     * Either button dismisses the dialog; only the positive button goes on to open
     * ConnectBTActivity.
     */
    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            if (DialogInterface.BUTTON_POSITIVE == which) {
                Intent intent = new Intent(getActivity(), ConnectBTActivity.class);
                startActivity(intent);
            }
        }
    };

    public void reInitUI() {
        reinitSteps();
        reinitSleep();
    }

    /**
     * Queries the sleep record for the moment 24 hours ago (now minus 86,400,000 ms) for the
     * logged-in user id. Light and deep lengths are divided by 60 to give hours, and awake time is
     * the rest of a 24-hour day: light 300 and deep 120 give 5.0 h, 2.0 h and 24 - 7 = 17 h awake.
     */
    public void reinitSleep() {
        long time = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        DBManager dbManager = DBManager.instance();
        String uid = ((YoubuApplication) getActivity().getApplication()).getLoginInfo().data.id;
        SleepParams sleepParams = dbManager.qurySleep(getActivity(), uid, new Date(time));
        double lightSleepLength = sleepParams.getLightSleepLength() / 60.0;
        double deepSleepLenght = sleepParams.getDeepSleepLength() / 60.0;
        double awakeTime = 24.0
                - ((sleepParams.getLightSleepLength() + sleepParams.getDeepSleepLength()) / 60.0);
        setPieChart((float) lightSleepLength, (float) deepSleepLenght, (float) awakeTime);

        TextView lightSleepLengthTV = (TextView) getView().findViewById(R.id.home_light_sleep);
        lightSleepLengthTV.setText(UtilFormat.getFormat(lightSleepLength) + "h");

        TextView deepSleepCount = (TextView) getView().findViewById(R.id.home_deep_sleep_count);
        deepSleepCount.setText(UtilFormat.getFormat(deepSleepLenght) + "h");

        TextView sleepLength = (TextView) getView().findViewById(R.id.home_sleep_length);
        // The total label comes from getSleepLength on its own, not from light plus deep, so it
        // need not equal the pie's sleep portion.
        sleepLength.setText(UtilFormat.getFormat(sleepParams.getSleepLength() / 60.0) + "h");

        TextView awakeCount = (TextView) getView().findViewById(R.id.home_awake_count);
        awakeCount.setText("醒来次数：" + sleepParams.getAwakeCount() + "次");

        TextView deepCount = (TextView) getView().findViewById(R.id.home_deep_sleep_length);
        deepCount.setText("深睡次数：" + sleepParams.getDeepSleepCount() + "次");

        TextView failAsleep = (TextView) getView().findViewById(R.id.home_fail_asleep_length);
        failAsleep.setText("睡眠质量：" + sleepParams.getLvl());
    }

    /**
     * Reads today's count from Preferences and the goal from the login info; exerciseManager is
     * assigned before setSteps(int[]) because the stick colouring reads its goal.
     */
    public void reinitSteps() {
        DBManager dbManager = DBManager.instance();
        int todaySteps = Preferences.getTodayStepCount(getActivity());

        YoubuApplication app = (YoubuApplication) getActivity().getApplication();
        LoginInfo info = app.getLoginInfo();
        int goal = info.data.goal;

        exerciseManager = new ExerciseParams(todaySteps, goal);
        setSteps(exerciseManager);

        String uid = ((YoubuApplication) getActivity().getApplication()).getLoginInfo().data.id;
        // The history array is reversed by setSteps(int[]), so its last element becomes the first
        // stick.
        int[] lastSevenSteps = dbManager.qureyLastSeven(getActivity(), uid);
        setSteps(lastSevenSteps);

        // The chart is configured only after stepSticks is rebuilt, and then redrawn.
        initColoredSlipStickChart();
        coloredSlipStickChart.invalidate();
    }

    /**
     * The parameter shadows the field of the same name; views are filled from the argument, which
     * reinitSteps passes as that same field.
     */
    public void setSteps(final ExerciseParams exerciseManager) {
        setKM(exerciseManager.getFormatKM());
        setCal(exerciseManager.getFormatCal("0"));
        setCurrentSteps(exerciseManager.getSteps());
        setGoal(exerciseManager.getGoal());
        setRatio(exerciseManager.getFormatRatio());
    }

    /**
     * Prefixes the ratio with a completion label; setGoal below does the same with a goal label.
     */
    public void setRatio(final String ratio) {
        TextView tv = (TextView) getView().findViewById(R.id.execise_ratio);
        tv.setText("已完成：" + ratio);
    }

    public void setGoal(final int goal) {
        TextView tv = (TextView) getView().findViewById(R.id.execise_goal);
        tv.setText("今天目标：" + goal);
    }

    /**
     * Writes through the field captured in onCreateView, replacing the "--" placeholder.
     */
    public void setCurrentSteps(final int steps) {
        setpCountTV.setText(String.valueOf(steps));
    }

    private void setKM(String km) {
        TextView tv = (TextView) getView().findViewById(R.id.home_km);
        tv.setText(km);
    }

    public void setCal(String cal) {
        TextView tv = (TextView) getView().findViewById(R.id.home_calorie);
        tv.setText(cal);
    }

    /**
     * Takes the freshly inflated root because getView() is still null while onCreateView runs. The
     * four colour fields set here tint the legend text and swatches and also colour the slices in
     * setPieChart.
     */
    private void initColor(View root) {
        lightColor = getResources().getColor(R.color.sky_blue);
        deepColor = getResources().getColor(R.color.yellow);
        awakeColor = getResources().getColor(R.color.orange);
        sleepColor = getResources().getColor(R.color.light_green);

        TextView lightCountView = (TextView) root.findViewById(R.id.home_light_sleep);
        TextView deepCountView = (TextView) root.findViewById(R.id.home_deep_sleep_count);
        View sleepColorView = root.findViewById(R.id.home_sleep_time);
        View lightColorView = root.findViewById(R.id.home_light_sleep_color);
        View deepColorView = root.findViewById(R.id.home_deep_sleep_color);
        View awakeColorView = root.findViewById(R.id.home_awake_color);

        lightCountView.setTextColor(lightColor);
        deepCountView.setTextColor(deepColor);
        sleepColorView.setBackgroundColor(sleepColor);
        lightColorView.setBackgroundColor(lightColor);
        deepColorView.setBackgroundColor(deepColor);
        awakeColorView.setBackgroundColor(awakeColor);
    }

    /**
     * A category of exactly zero hours is left out, so the pie holds zero to three slices; with no
     * sleep recorded, light and deep are 0 and awake is 24, giving a single awake slice.
     */
    private void setPieChart(float lightSleepLength, float deepSleepLength, float awakerLength) {
        List<TitleValueColorEntity> data = new ArrayList<TitleValueColorEntity>();
        if (lightSleepLength != 0) {
            data.add(new TitleValueColorEntity("浅睡", lightSleepLength, lightColor));
        }

        if (deepSleepLength != 0) {
            data.add(new TitleValueColorEntity("深睡", deepSleepLength, deepColor));
        }

        if (awakerLength != 0) {
            data.add(new TitleValueColorEntity("醒来", awakerLength, awakeColor));
        }

        pieChart.setData(data);
    }
}
