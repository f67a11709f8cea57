/*
 * Drives the practice-mode single-target screen: a TargetController built in initData parses packs
 * that arrive as local broadcasts while the fragment is started, and it reports back through the
 * TargetInterface callbacks. Score callbacks post to mHandler, which updates the target drawing,
 * the colored result text, the sound and the mScoresList rendered by ScoresView. Status callbacks
 * start or stop a countdown progress bar and clear one score or all of them. The settings dialog
 * validates a target number and an IP, sends them through TargetTcpInterface, and keeps the
 * pending ConfigItem until onTargetConfigSuccess passes it to ConfigOperator.checkConfig and asks
 * for a TCP restart.
 */
package com.jalvero.target.target;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvero.target.R;
import com.jalvero.target.base.BaseDialog;
import com.jalvero.target.base.BaseFragment;
import com.jalvero.target.target.controller.ConfigOperator;
import com.jalvero.target.target.controller.SoundController;
import com.jalvero.target.target.controller.TargetController;
import com.jalvero.target.target.data.ConfigItem;
import com.jalvero.target.utils.AnimUtil;
import com.jalvero.target.utils.CommonUtils;
import com.jalvero.target.utils.FileUtils;
import com.jalvero.target.widget.CustomDialog;
import com.jalvero.target.widget.ElectronicTarget;
import com.jalvero.target.widget.ScoresView;
import com.jalvero.target.widget.TitleView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Commands and TCP restarts only take effect once a TargetTcpInterface has been given through
 * setTargetTcpInterface; until then sendCommand and restartTcp do nothing.
 */
public class TargetMainFragment extends BaseFragment implements View.OnClickListener, TargetInterface {
    
    private static final String TAG = "TargetMainFragment";
    
    /**
     * Shared by every instance; the static block adds the two FiiEvent actions that mEventReceiver
     * handles, so registering with it delivers only signal updates and packs.
     */
    private static final IntentFilter mEventFilter = new IntentFilter();
    static {
        mEventFilter.addAction(FiiEvent.FII_EVENT_UPDATE_SIGNAL);
        mEventFilter.addAction(FiiEvent.FII_EVENT_PARSE_PACK);
    }
    
    private TitleView mTitleView;
    private ScoresView mScoresView;
    private TextView mTotalTextView;
    private ElectronicTarget mElectronicTarget;
    private Button mSoundButton;
    private boolean mIsSilence; //true:静音 false:不静音
    /**
     * Tick length in ms for the countdown. startCountdown divides the remaining time by it to get
     * the bar's maximum, so with 100 a remaining time of 5 gives (5 - 0.8) * 1000 / 100 = 42
     * ticks.
     */
    private int delayTime = 100;
    private ProgressBar mTimerProgressBar;
    
    
    /**
     * Config entered in the settings dialog, held until onTargetConfigSuccess confirms it; null
     * until the first valid save.
     */
    private ConfigItem mCheckItem;
    private TargetController mTargetController;
    /**
     * Scores of the current series, position 0 being shot 1; filled by updateList, trimmed by
     * scoreReset and rendered by mScoresView.
     */
    private ArrayList<String> mScoresList = new ArrayList<>();
    private Context mContext;
    /**
     * SSID read each time the settings dialog opens; it is the key for looking up the stored
     * ConfigItem and for the one built on save.
     */
    private String mCurrentSSID = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; callbacks and broadcasts
     * post all their view changes here.
     */
    private Handler mHandler = new Handler();
    private SoundController mSoundController;
    private TargetTcpInterface mTargetTcpInterface;
    
    public void setTargetTcpInterface(TargetTcpInterface targetTcpInterface) {
        this.mTargetTcpInterface = targetTcpInterface;
    }
    
    //重启TCP
    private void restartTcp() {
        if (mTargetTcpInterface != null) {
            mTargetTcpInterface.onRestartTcp();
        }
    }
    
    private void sendCommand(int number, String command) {
        if (mTargetTcpInterface != null) {
            mTargetTcpInterface.onSendCommand(number, command);
        }
    }
    
    private void playSuccessSound() {
        if (mSoundController != null) {
            mSoundController.playSuccessSound();
        }
    }
    
    private void playFailSound() {
        if (mSoundController != null) {
            mSoundController.playFailedSound();
        }
    }
    
    
    /**
     * Hands the current mIsSilence flag to the sound controller, so the flag must already be
     * toggled when this runs.
     */
    private void soundSilence() {
        if (mSoundController != null) {
            mSoundController.soundSilence(mIsSilence);
        }
    }
    
    //广播消息
    private final BroadcastReceiver mEventReceiver = new BroadcastReceiver() {
        // A signal intent without the extra defaults to false and is shown as disconnected.
        @SuppressLint("LogNotTimber")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case FiiEvent.FII_EVENT_UPDATE_SIGNAL:
                        boolean status = intent.getBooleanExtra(FiiEvent.EXTRA_DATA_FII_EVENT_UPDATE_SIGNAL, false);
                        updateSignal(status);
                        break;
                    case FiiEvent.FII_EVENT_PARSE_PACK:
                        String pack = intent.getStringExtra(FiiEvent.EXTRA_DATA_FII_EVENT_PARSE_PACK);
                        parsePack(pack);
                        break;
                }
            }
        }
    };
    
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes of the root are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_target_main, null);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupView must run before initData, whose start animation uses mElectronicTarget.
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        initData();
    }
    
    private void setupView(View view) {
        mTitleView = view.findViewById(R.id.title_view);
        mTitleView.setTitle(getString(R.string.app_name_first), getString(R.string.app_name_second));
        mTitleView.setSignalVisible();
        
        view.findViewById(R.id.btn_settings).setOnClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        mSoundButton = view.findViewById(R.id.btn_sound);
        mSoundButton.setOnClickListener(this);
        
        mScoresView = view.findViewById(R.id.scores_view);
        mTotalTextView = view.findViewById(R.id.tv_score);
        mElectronicTarget = view.findViewById(R.id.electronic_target);
        
        mTimerProgressBar = view.findViewById(R.id.pb_timer);
        mTimerProgressBar.setVisibility(View.INVISIBLE);
    }
    
    private void initData() {
        // The host activity is kept as mContext; onStart and onStop use it to register and
        // unregister the receiver, and every dialog and toast uses it.
        mContext = getActivity();
        //初始化判靶机控制器
        mTargetController = new TargetController(mContext);
        mTargetController.setTargetInterface(this);
        // Practice mode here; the multi-target screen builds its controller with false.
        mTargetController.setPracticeMode(true);
        
        //初始化音频播放器
        mSoundController = new SoundController(mContext);
        mSoundController.prepareSoundPool();
        mIsSilence = false;
        
        //初始化数据
        ConfigOperator.initConfigData(mContext);
        
        // Scales and fades the target in together over 1200 ms.
        AnimUtil.setScale(mElectronicTarget, 1200, 0.0f, 1.0f);
        AnimUtil.setAlpha(mElectronicTarget, 1200, 0.0f, 1.0f);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Packs and signal updates are received only between onStart and onStop.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mEventReceiver, mEventFilter);
    }
    
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mEventReceiver);
        // Hides the countdown bar and ends its tick loop while the fragment is stopped.
        stopCountdown();
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        // Runs after onStop has unregistered the receiver, so no pack reaches parsePack once the
        // controller is set to null.
        mSoundController.releaseSoundPool();
        mScoresList.clear();
        mTargetController = null;
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                //设置
                settingsClicked();
                break;
            case R.id.btn_clear:
                //清屏
                clearClicked();
                break;
            case R.id.btn_sound:
                //静音
                soundClicked();
                break;
        }
    }
    
    private void settingsClicked() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_config, null);
        TextView targetApText = contentView.findViewById(R.id.tv_target_ap);
        EditText targetNumberEditText = contentView.findViewById(R.id.ev_target_number);
        EditText pcJudgeIpEditText = contentView.findViewById(R.id.ev_pc_judge_ip);
        
        mCurrentSSID = CommonUtils.getWifiSsid(mContext);
        targetApText.setText(mCurrentSSID);
    
        // The fields stay blank when nothing is stored for this SSID.
        ConfigItem configItem = FileUtils.getConfigItem(mContext, mCurrentSSID);
        if (configItem != null) {
            targetNumberEditText.setText(configItem.getNumber());
            pcJudgeIpEditText.setText(configItem.getIp());
        }
        
        BaseDialog dialog = CustomDialog.createNormalDialog(mContext, contentView,
                getResources().getString(R.string.cancel), getResources().getString(R.string.save),
                new BaseDialog.OnDialogItemClickListener() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        String number = String.valueOf(targetNumberEditText.getText());
                        String ip = String.valueOf(pcJudgeIpEditText.getText());
                        // The checks run in order and the first failure stops the save with a
                        // toast: empty number, empty IP, number outside 1 to 10, then an IP that
                        // CommonUtils.isIP rejects. For example "12" with a valid IP fails at the
                        // range check.
                        if (number.isEmpty()) {
                            Toast.makeText(mContext, getResources().getString(R.string.target_ap_empty),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (ip.isEmpty()) {
                            Toast.makeText(mContext, getResources().getString(R.string.pc_judge_ip_empty),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        int targetNumber = Integer.valueOf(number);
                        if (targetNumber < 1 || targetNumber > 10) {
                            Toast.makeText(mContext, getResources().getString(R.string.target_ap_error),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!CommonUtils.isIP(ip)) {
                            Toast.makeText(mContext, getResources().getString(R.string.pc_judge_ip_error),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        //把输入完毕的内容重新写回cofigbean内存
                        mCheckItem = new ConfigItem(mCurrentSSID, String.valueOf(targetNumber), ip);
                        // The item is only held in memory here; ConfigOperator.checkConfig
                        // receives it once the target reports onTargetConfigSuccess.
                        sendCommand(targetNumber, ip);
                        //关闭弹窗
                        AnimUtil.setCloseDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), 600);
                        // Dismissal waits the 600 ms of the close animation so the animation can
                        // play out on screen.
                        mHandler.postDelayed(() -> dialog.dismiss(), 600);
                    }
                    
                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                    }
                });
        // Touching outside does not close the dialog, so typed input is not lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        AnimUtil.setOpenDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), 600);
        dialog.show();
    }
    
    //点击静音按钮
    public void soundClicked() {
        // Toggled first so that updateSoundStatus and the toast both use the new state.
        mIsSilence = !mIsSilence;
        updateSoundStatus();
        String content = mIsSilence ? getResources().getString(R.string.sound_off)
                : getResources().getString(R.string.sound_on);
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }
    
    private void updateSoundStatus() {
        if (mIsSilence) {
            mSoundButton.setBackground(mContext.getDrawable(R.drawable.btn_silence_background));
        } else {
            mSoundButton.setBackground(mContext.getDrawable(R.drawable.btn_sound_background));
        }
        soundSilence();
    }
    
    //点击清靶按钮,弹出清屏提示
    public void clearClicked() {
        showClearScoresDialog();
    }
    
    //函数:清除所有的历史成绩
    private void scoresReset() {
        // Posted to mHandler so the views change on its looper even when a status callback calls
        // this. The controller counter is reset too, and the hit marker is moved to (-100, -100)
        // as a miss, the same call scoreReset makes.
        mHandler.post(() -> {
            mScoresList.clear();
            mScoresView.clearScores();
            mTargetController.counterReset();
            mTotalTextView.setText("");
            mElectronicTarget.target(-100, -100, true);
            mScoresView.updateScores(mScoresList, true);
        });
    }
    
    //函数:清除单个成绩
    private void scoreReset(final int index) {
        // index is 1-based, as status 103 sends it. Values of 0 or less return at once, and an
        // index past the list size is skipped inside the post; index 2 removes mScoresList[1].
        if (index <= 0) {
            return;
        }
        mHandler.post(() -> {
            if (mScoresList.size() >= index) {
                mScoresList.remove(index - 1);
                mTotalTextView.setText("");
                mElectronicTarget.target(-100, -100, true);
                mScoresView.updateScores(mScoresList, false);
            }
        });
    }
    
    private void showClearScoresDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_content, null);
        TextView contentText = contentView.findViewById(R.id.confirm_content);
        contentText.setText(R.string.clear_scores_tip);
        BaseDialog dialog = CustomDialog.createNormalDialog(
                mContext, contentView, getResources().getString(R.string.tip),getResources().getString(R.string.cancel),
                getResources().getString(R.string.confirm), new BaseDialog.OnDialogItemClickListener() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        // The scores clear at once, while the dialog closes only after its 600 ms
                        // animation.
                        scoresReset();
                        AnimUtil.setCloseDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), 600);
                        mHandler.postDelayed(() -> dialog.dismiss(), 600);
                    }
                    
                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                    }
                });
        AnimUtil.setOpenDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), 600);
        dialog.show();
    }
    
    /**
     * Each run lowers mTimerProgress by one and reposts itself after delayTime ms until the count
     * reaches 0; the bar then stays visible at 0 until stopCountdown hides it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimerProgress > 0) {
                mTimerProgress--;
                mTimerProgressBar.setProgress(mTimerProgress);
                mHandler.postDelayed(timerRunnable, delayTime);
            } else {
                mHandler.removeCallbacks(timerRunnable);
            }
        }
    };
    
    /**
     * Ticks left in the running countdown. timerRunnable, startCountdown and stopCountdown all
     * share it, and all of them run on mHandler.
     */
    private int mTimerProgress = 0;
    private void startCountdown(float remainingTime) {
        mHandler.post(() -> {
            // 0.8 is taken off the remaining time before it is converted to ticks, so 3 gives (3 -
            // 0.8) * 1000 / 100 = 22 ticks. A remaining time of 0.8 or less gives a max of 0 or
            // below, and timerRunnable then stops on its first run.
            float time = (remainingTime - 0.8f) * 1000;
            int max = (int) (time / delayTime);
            mTimerProgressBar.setMax(max);
            mTimerProgressBar.setVisibility(View.VISIBLE);
            mTimerProgress = max;
            // A countdown still running is replaced, not run beside the new one.
            mHandler.removeCallbacks(timerRunnable);
            mHandler.post(timerRunnable);
        });
    }
    
    private void stopCountdown() {
        // Also posted, so it runs after any startCountdown post already queued on the same
        // handler.
        mHandler.post(() -> {
            mTimerProgressBar.setVisibility(View.INVISIBLE);
            mTimerProgress = 0;
            mHandler.removeCallbacks(timerRunnable);
        });
    }
    
    @Override
    public void onTargetConfigSuccess() {
        mHandler.post(() -> {
            // mCheckItem is set only by a valid save in the settings dialog; without one, only the
            // toast, the stop and the restart happen.
            if (mCheckItem != null) {
                ConfigOperator.checkConfig(mContext, mCheckItem);
            }
            Toast.makeText(mContext, getResources().getString(R.string.target_ap_successful),
                    Toast.LENGTH_LONG).show();
            stopCountdown();
            restartTcp();
        });
    }
    
    @Override
    public void onTargetConnection(boolean isConnected) {
        // updateSignal posts again itself, so the change lands one message later.
        mHandler.post(() -> updateSignal(isConnected));
    }
    
    @Override
    public void onTargetScore(int identifier, float x, float y, String result, int index) {
        Log.d(TAG, "tcp receive" + " targetId: " + identifier + ", x: " + x + ", y: " + y + ", score: " + result + ", index: " + index);
        mHandler.post(() -> updateUI(identifier, x, y, result, index));
    }
    
    @Override
    public void onTargetStatus(int status, int parameter) {
        Log.d(TAG, "tcp receive status " + status);
        // Handled codes: 101 starts a countdown from parameter, 102 and 104 stop it, and 103 stops
        // it and clears scores; other codes are ignored. parameter is an int, so startCountdown
        // always gets a whole number.
        switch (status) {
            case 101:
                startCountdown(parameter);
                break;
            case 102:
                stopCountdown();
                break;
            case 103:
                stopCountdown();
                //-1:清除所有成绩
                if (parameter == -1) {
                    scoresReset();
                } else {
                    // Any other value clears one 1-based score; scoreReset ignores values below 1.
                    scoreReset(parameter);
                }
                break;
            case 104:
                stopCountdown();
                break;
        }
    }
    
    //解析数据包
    public void parsePack(String pack) {
        // The controller answers through the TargetInterface callbacks above, which post their
        // view work to mHandler.
        mTargetController.parsePack(pack);
    }
    
    //UI指示靶机连接状态
    public void updateSignal(final boolean isConnected) {
        mHandler.post(() -> mTitleView.setSignal(isConnected));
    }
    
    //弹出靶机数据更新
    public void updateUI(final int identifier, final float x, final float y, final String result, int index) {
        if (result == null) {
            return;
        }
        // "X", "O" and "-" count as misses. X is drawn red with the fail sound, O and - are yellow
        // and silent, and anything else, such as "9.8", is green with the success sound.
        boolean miss = result.equals("X") || result.equals("O") || result.equals("-");
        mElectronicTarget.target(x, y, miss);
        mTotalTextView.setText(result);
        if (result.equals("X")) {
            mTotalTextView.setTextColor(Color.RED);
            playFailSound();
        } else if (result.equals("-")) {
            mTotalTextView.setTextColor(Color.YELLOW);
        } else if (result.equals("O")) {
            mTotalTextView.setTextColor(Color.YELLOW);
        } else {
            mTotalTextView.setTextColor(Color.GREEN);
            playSuccessSound();
        }
        AnimUtil.setRotationX(mTotalTextView, 600, 90.0f, 0.0f);
    
        // The controller's index is 1-based and updateList takes a 0-based position, so shot 1
        // goes to mScoresList[0].
        updateList(index - 1, result);
        mScoresView.updateScores(mScoresList, true);
    }
    
    //更新本地成绩清单
    public void updateList(int index, String result) {
        // Index 0, or an index below the current size, means a new series, so the list is cleared
        // first. Then the positions from the size up to index are filled with "-" and the result
        // goes at index: index 3 on an empty list gives ["-", "-", "-", result].
        if ( index == 0 || mScoresList.size() > index) {
            mScoresList.clear();
            mScoresView.clearScores();
        }
        for (int i = mScoresList.size(); i < index; i++) {
            mScoresList.add(i, "-");
        }
        mScoresList.add(index, result);
    }
    
}
