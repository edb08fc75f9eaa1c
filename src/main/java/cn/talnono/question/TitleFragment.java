/*
 * Shows the question screen's title bar with a running answer timer, a collect toggle, a back
 * button, a question menu and a button that opens the question picker. A Handler drives the timer:
 * countRunnable increments second and reposts itself every second, and the SHOW_TIME message
 * renders the count as mm:ss. applyCounting starts or stops that loop, shows a pause dialog and
 * broadcasts the new state, and pauseReceiver lets other components request a pause by broadcast.
 * Toggling collect posts to a web endpoint, and on success the COLLECT message writes the new
 * state into the question and into the shared test paper's question list.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.util.LogUtil;
import cn.talnono.view.QuestionPopWindow;
import cn.talnono_financial_planners.App;
import cn.talnono_financial_planners.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TitleFragment extends BaseFragment implements android.view.View.OnClickListener {
    private TextView lblTime;
    private LinearLayout lyt_time;
    public CheckBox checkPause;
    private Question question;
    private CheckBox checkCollect;
    /**
     * Elapsed seconds shown by the timer; seeded in onCreate from the test paper's wastetime and
     * incremented once per tick.
     */
    private long second = 0;
    private static final int SHOW_TIME = 0, COLLECT = 1;
    /**
     * True while the collect checkbox is being changed by code, so its listener skips the network
     * call.
     */
    private boolean isSetting = false;
    /**
     * Timer text captured when the question picker is opened; it is static, so all instances share
     * it.
     */
    public static String lbltime = "";
    private ImageView btn_question_menu;
    /**
     * Whether the timer should run; flipped by a tap on the time area, by the pause broadcast and
     * by dismissing the pause dialog.
     */
    public boolean counting = true;
    /**
     * Only the question is put into the arguments, and initView reads it back from there.
     */
    public static Fragment newInstance(Unit unit, Course course, Question question) {


        TitleFragment f = new TitleFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        f.setArguments(args);
        return f;
    }

    /**
     * 广播接受者
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acting only while counting keeps a repeated pause broadcast from stopping the timer
            // again and opening a second pause dialog.
            if (counting) {
                LogUtil.i("xsxsxsx", "在广播接受者里面！！");
                counting = false;
                applyCounting();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_title, null);
        // Registered here and unregistered in onDestroy, so pauses can be requested by broadcast
        // for as long as the fragment lives.
        getActivity().registerReceiver(pauseReceiver, new IntentFilter("cn.talnono.question.COUNT_PASUE"));
        initView(v);
        return v;
    }

    public void setQuestion(Question question) {
        this.question = question;
        isSetting = true;
        // Raising isSetting around setChecked stops the change listener from treating this refresh
        // as a user toggle and posting a collect request.
        checkCollect.setChecked("1".equals(question.getCollectState()));
        isSetting = false;
    }

    private void initView(View v) {
        question = (Question) getArguments().getSerializable("question");

        v.findViewById(R.id.title_bar_back).setOnClickListener(this);

        checkCollect = (CheckBox) v.findViewById(R.id.title_collect_btn);

        checkCollect.setChecked("1".equals(question.getCollectState()));
        checkCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isSetting) {
                    isSetting = true;
                    // While the activity is paused the toggle is undone; isSetting is already
                    // true, so the revert does not re-enter this branch.
                    if (((QuestionAct) getActivity()).isPause) {
                        buttonView.setChecked(!isChecked);
                    } else {
                        collect(checkCollect.isChecked());
                    }
                    isSetting = false;
                }
            }
        });


        v.findViewById(R.id.title_select_question_btn).setOnClickListener(this);

        btn_question_menu = (ImageView) v.findViewById(R.id.btn_question_menu);
        btn_question_menu.setOnClickListener(this);

        lyt_time = (LinearLayout) v.findViewById(R.id.lyt_time);
        lblTime = (TextView) v.findViewById(R.id.lbl_time);
        // The question menu button is made visible only in practice mode; otherwise it keeps the
        // visibility set by the layout.
        if(((QuestionAct)getActivity()).isPracticeMode()) {
            btn_question_menu.setVisibility(View.VISIBLE);
        }
        lyt_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                counting = !counting;
                applyCounting();
            }
        });

    }

    /**
     * Applies counting. Counting schedules the next tick in one second. Paused stops the ticks
     * and shows the pause dialog, and dismissing the dialog resumes counting. In both cases
     * COUNT_CHANGED is broadcast with "countable" set to the new state.
     */
    public void applyCounting() {
        if (counting) {
            // The first tick comes one second later; countRunnable then reposts itself every
            // second.
            handler.postDelayed(countRunnable, 1000);
        } else {
            handler.removeCallbacks(countRunnable);
            PauseDialog pauseDialog = new PauseDialog(getActivity());
            pauseDialog.show();
            // Dismissing the dialog ends the pause it opened: counting resumes through a nested
            // applyCounting call, and COUNT_RESUME is broadcast.
            pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.i("sdsdsd", "屏幕被点击，屏幕被点击");
                    counting = true;
                    applyCounting();
                    getActivity().sendBroadcast(new Intent("cn.talnono.question.COUNT_RESUME"));
                }
            });
        }

        // Sent on both paths, including the resume triggered from the dialog, with the new
        // counting value as the extra.
        getActivity().sendBroadcast(new Intent("cn.talnono.question.COUNT_CHANGED").putExtra("countable", counting));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_question_menu:
                ((QuestionAct)getActivity()).flag = false;
                QuestionPopWindow popWindow = new QuestionPopWindow(getActivity(),((QuestionAct)getActivity()).isWrongAndNotRemove(),((QuestionAct)getActivity()).getCurrentIndex());
                popWindow.fromType = popWindow.FROMQUES;
                popWindow.showAsDropDown(btn_question_menu);
                break;
            case R.id.title_select_question_btn:
                ((QuestionAct)getActivity()).flag = false;
                if (!((QuestionAct) getActivity()).isPause) {
                    // The current timer text is saved into this fragment's arguments and into
                    // lbltime, and that same arguments bundle is handed to SelectFragment, which
                    // is added over the activity content and can be popped with back.
                    getArguments().putSerializable("time", lblTime.getText().toString());
                    lbltime = lblTime.getText().toString();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, SelectFragment.newInstance(getArguments())).addToBackStack(null)
                            .commit();
                }
                break;
            default:
                break;
        }


    }

    private boolean mState;

    private void collect(boolean state) {
        // Kept so that onResponseOk, which receives only the JSON and the action id, knows which
        // state was sent.
        mState = state;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("sessionid", App.getAccount(getActivity()).getSessionid()));
        nameValuePairs.add(new BasicNameValuePair("uid", App.getAccount(getActivity()).getUid()));
        nameValuePairs.add(new BasicNameValuePair("unitid", ""+App.getInstance().unit.getUnitid()));
        nameValuePairs.add(new BasicNameValuePair("courseid", ""+App.getInstance().curCourse.getCourseId()));
        nameValuePairs.add(new BasicNameValuePair("qid", question.getqId()));
        // 1 means collect and 0 means uncollect, the same "1" that setQuestion and initView check.
        nameValuePairs.add(new BasicNameValuePair("state", state ? "1" : "0"));
        post("https://api.exam-service.example/App/collect.ashx", nameValuePairs, 0);
    }

    @Override
    protected void onResponseOk(JSONObject resp, int actionid) throws Exception {
        super.onResponseOk(resp, actionid);
        // The new state is applied in the handler's COLLECT case, which updates the question and
        // the test paper list.
        handler.obtainMessage(COLLECT, mState).sendToTarget();
        // A confirmation message goes to the activity's handler only when collecting, not when
        // uncollecting.
        if (mState)
            ((BaseAct) getActivity()).handler.obtainMessage(1000, "收藏试题成功").sendToTarget();
    }

    private Runnable countRunnable = new Runnable() {

        @Override
        public void run() {
            second++;
            handler.sendEmptyMessage(SHOW_TIME);
            handler.postDelayed(this, 1000);
        }
    };
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                handler.postDelayed(countRunnable, 1000);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handler.removeCallbacks(countRunnable);
            }
        }
    };
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TIME:
                    lblTime.setText(formatTime(second));
                    break;
                case COLLECT:
                    // The Boolean is the mState value passed in by onResponseOk.
                    boolean collected = (boolean) msg.obj;
                    question.setCollectState(collected ? "1" : "0");
                    // Replaces the entry at the activity's curIndex, so the test paper keeps the
                    // updated collect state.
                    App.getInstance().testPaper.getQuestionList().set(((QuestionAct) getActivity()).curIndex,
                            question);
                    break;
            }
        }

        // Pads minutes and seconds to two digits and never wraps minutes into hours: 65 gives
        // 01:05 and 3725 gives 62:05.
        private String formatTime(long seconds) {
            String min = seconds / 60 + "";
            if (min.length() < 2)
                min = "0" + min;
            String second = seconds % 60 + "";
            if (second.length() < 2)
                second = "0" + second;
            return min + ":" + second;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer resumes from the time already recorded on the test paper rather than from
        // zero.
        second = App.getInstance().testPaper.getWastetime();

        // Ticking starts here, before the view exists; counting starts as true to match.
        handler.postDelayed(countRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so countRunnable does not run again after destruction.
        handler.removeCallbacks(countRunnable);
        getActivity().unregisterReceiver(pauseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
