/*
 * Third step of the apply flow: collects up to three expertise tags, a hero, an introduction, up
 * to five profile photos and one recorded voice clip, then sends them and commits the application.
 * Pressing Next validates and, along the way, starts one upload per photo, one voice upload and
 * one intro request. Each of these raises pendingUploads and answers through onUploadDone, which
 * commits only when the count is back to zero and no answer failed. Recording and playback run on
 * a single-thread executor, so a start, its stop and any playback run in the order they were
 * submitted, and their outcomes reach the user as handler messages shown as toasts. setGameInfo
 * supplies the game fields sent with the intro and commit requests.
 */
package com.telralor.game.ui.playwithpartners;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.api.UploadRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.audio.VoiceClip;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ApplyTopLevelThirdFragment extends FragmentRoot implements View.OnClickListener {

    private EditText heroEdit, introduceEdit; // 英雄专长、介绍
    private String skillText; // 已选特长
    private TextView recordButton;
    /**
     * True while the record button is held; the permission callback reads it, so recording starts
     * only if the finger is still down when permission arrives.
     */
    private boolean recordPressed;
    private TextView playButton;
    public static final int REQUEST_SELECT_PICTURE = 1 + 4096; // 选择图片
    /**
     * Inflated root, kept so validation and tag counting can look up the six expertise views
     * again.
     */
    View contentView;
    //保存大神游戏信息
    private String gameName, region, rankName, serverName;
    //多线程
    private ExecutorService executor;
    //初始化录音控件
    private MediaRecorder recorder;
    // 录音开始时间
    private long recordStartTime;
    // 录音结束时间
    private long recordEndTime;
    // 录音ID文件名
    private File recordFile;
    // 已录制的语音
    private List<VoiceClip> voiceClips;
    // 播放音频
    private volatile boolean playing;
    private boolean paused;
    private MediaPlayer player;
    private long startTime;
    private long endTime;

    //上传图片
    private ImageView photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * Picking photos again replaces the list rather than adding to it.
     */
    private List<String> photoPaths = new ArrayList<>();
    // Photo, voice and intro requests still waiting for their answer, and whether one has failed.
    private int pendingUploads;
    /**
     * Set by a failed check on Next or by any failed answer; once true it stays true until Next is
     * pressed again, so a later success cannot clear it.
     */
    private boolean uploadFailed;

    //选择擅长的英雄
    private int[] expertViewIds = new int[]{
            R.id.tv_expert1,
            R.id.tv_expert2,
            R.id.tv_expert3,
            R.id.tv_expert4,
            R.id.tv_expert5,
            R.id.tv_expert6
    };

    // 音频文件存储的文件夹名称
    private String audioDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio/";
    /**
     * Turns message codes 100 to 104, sent from the recording and playback code, into toasts:
     * recording succeeded, recording failed, recording too short, playback finished and playback
     * error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "录音成功");
                    break;
                case 101:
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "录音失败");
                    break;
                case 102:
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "录音时间太短");
                    break;
                case 103:
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "播放完成");
                    break;
                case 104:
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "播放出错");
                    break;
            }
        }
    };

    public ApplyTopLevelThirdFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new single-thread executor for each view creation; with one thread, the
        // release-then-start task and the stop task run strictly one after the other.
        executor = Executors.newSingleThreadExecutor();
        // Created here rather than at the field, so each new view starts with no recorded clip.
        voiceClips = new ArrayList<VoiceClip>();
        contentView = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_apply_top_level_third, null);
        }
        showApplyDialog();
        initViews(contentView);
        return contentView;
    }

    private void initViews(View v) {
        // Every expertise tag gets this fragment as its click listener; selection state lives in
        // each view's tag, not in a field.
        for (int i = 0; i < expertViewIds.length; i++) {
            TextView textView = (TextView) v.findViewById(expertViewIds[i]);
            textView.setOnClickListener(this);
        }
        heroEdit = (EditText) v.findViewById(R.id.ed_hero);
        introduceEdit = (EditText) v.findViewById(R.id.ed_introduce);

        CornersLinearLayout takePhoto = (CornersLinearLayout) v.findViewById(R.id.ll_allPhoto);
        photoView1 = (ImageView) v.findViewById(R.id.iv_photo1);
        photoView2 = (ImageView) v.findViewById(R.id.iv_photo2);
        photoView3 = (ImageView) v.findViewById(R.id.iv_photo3);
        photoView4 = (ImageView) v.findViewById(R.id.iv_photo4);
        photoView5 = (ImageView) v.findViewById(R.id.iv_photo5);
        takePhoto.setOnClickListener(this);
        TextView nextButton = (TextView) v.findViewById(R.id.tv_applyNext);
        nextButton.setOnClickListener(this);

        recordButton = (TextView) v.findViewById(R.id.tv_startRecord);
        // The listener returns true for every event, so after a down it also receives the matching
        // up or cancel.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 录音按键事件：按下开始录音，抬起或取消时停止
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordPressed = true;
                        // Runtime permission checks apply from API 23; older versions start
                        // recording at once.
                        if (Build.VERSION.SDK_INT > 22) {
                            checkRecordPermission();
                        } else {
                            startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordPressed = false;
                        stopRecording();
                        break;
                }
                return true;
            }
        });
        playButton = (TextView) v.findViewById(R.id.tv_startPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 播放音频
             */
            public void onClick(View v) {
                // 有录音时播放第一段录音
                if (voiceClips != null && voiceClips.size() > 0) {
                    // Only the first clip is ever played; startRecording clears the list, so each
                    // new recording replaces the previous clip.
                    playVoice(voiceClips.get(0).getFile());
                } else {
                    ToastUtil.show(ApplyTopLevelThirdFragment.this.getActivity(), "请先去录音");
                }
            }
        });
    }


    private void showApplyDialog() {
        String title = "申请大神";
        TitleBar headerBar = new TitleBar(getActivity());
        headerBar.setTitle(title);
        headerBar.showBackButton();
        headerBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visible) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // A failed check sets uploadFailed, so photo or voice uploads already started by that
            // press will not lead to a commit; a passing check clears it for the new round.
            case R.id.tv_applyNext:
                // validateAndSubmit itself starts the photo, voice and intro uploads; onUploadDone
                // commits the application once all of them have answered with success.
                uploadFailed = !validateAndSubmit();
                break;
            case R.id.tv_expert1:
            case R.id.tv_expert2:
            case R.id.tv_expert3:
            case R.id.tv_expert4:
            case R.id.tv_expert5:
            case R.id.tv_expert6:
                TextView textView = (TextView) v;
                toggleExpert(textView);
                break;
            case R.id.ll_allPhoto:
                //选择图片
                Intent intent = CommonFragmentActivity.createIntent(this.getActivity(),
                        PictureSelectFragment.class.getName());
                intent.putExtra("SelectPicLimitKey", 5);
                startActivityForResult(intent, REQUEST_SELECT_PICTURE);
                break;
        }
    }

    //点击提交游戏特长
    private boolean validateAndSubmit() {
        // Becomes true only when all three checks pass and the intro request has been sent.
        boolean validated = false;
        //验证，上传图片
        if (photoPaths == null || photoPaths.size() <= 0) {
            ToastUtil.show(getContext(), "请上传形象照片");
        } else {
            // Photo uploads start as soon as at least one photo is chosen, before the voice and
            // text checks run.
            uploadPhotos();
            //验证，上传录音
            if (voiceClips == null || voiceClips.size() <= 0) {
                ToastUtil.show(getContext(), "录音不能为空");
            } else {
                // The voice upload likewise starts before the hero, tag and introduction checks.
                uploadVoice();
                //验证英雄和类型
                String hero = heroEdit.getText().toString().trim();
                String introduce = introduceEdit.getText().toString().trim();
                StringBuilder stringBuilder = new StringBuilder();
                int count = 0;
                // Joins the labels of selected tags in view order with commas: selecting tags
                // labelled A and C gives "A,C", and no selection gives an empty string that fails
                // the check below.
                for (int i = 0; i < expertViewIds.length; i++) {
                    TextView textView = (TextView) contentView.findViewById(expertViewIds[i]);
                    boolean isSelected = isExpertSelected(textView);
                    if (isSelected) {
                        String expertTxt = textView.getText().toString().trim();
                        if (count > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(expertTxt);
                        count++;
                    }
                }
                skillText = stringBuilder.toString();
                // The texts were trimmed above, so input made only of spaces counts as empty here.
                if (TextUtils.isEmpty(hero) || TextUtils.isEmpty(skillText) || TextUtils.isEmpty(introduce)) {
                    ToastUtil.show(getActivity(), "擅长英雄和陪玩介绍不能为空");
                } else {
                    // The intro request is sent before validated is set, and its answer is counted
                    // through onUploadDone just like the uploads.
                    submitGameIntro(hero, introduce, skillText);
                    validated = true;
                }
            }
        }
        return validated;
    }

    private void onUploadDone(boolean success) {
        // The |= keeps one failure in place. With two photos, a voice clip and the intro,
        // pendingUploads reaches 4; each answer lowers it, and only the fourth answer commits, and
        // only if no failure was seen.
        uploadFailed |= !success;
        if (--pendingUploads == 0 && !uploadFailed) {
            //提交游戏信息
            commitApply();
        }
    }

    /**
     * Sends only the game name to the commit endpoint and, on success, moves to the fourth step.
     */
    private void commitApply() {
        String url = String.format("%s/Pwpl/commit_apply_seller", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("game", gameName);
        req.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return ApplyTopLevelThirdFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorType, JSONObject root, boolean bSuccess) {
                if (bSuccess) {
                    ApplyTopLevelFourthFragment fm = new ApplyTopLevelFourthFragment();
                    FragmentNavigator.gotoFragment(ApplyTopLevelThirdFragment.this, fm, 0, false);
                }
            }
        });
    }

    /**
     * A tag of Integer 1 means selected; 0 or no tag at all means not selected.
     */
    private boolean isExpertSelected(TextView textView) {
        Integer exp = (Integer) textView.getTag();
        return exp != null && (exp.intValue() == 1);
    }

    private int countSelectedExperts() {
        int count = 0;
        for (int i = 0; i < expertViewIds.length; i++) {
            TextView textView = (TextView) contentView.findViewById(expertViewIds[i]);
            if (isExpertSelected(textView)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deselecting always works, but selecting works only while fewer than three tags are set, so
     * with three selected a tap on a fourth changes nothing.
     */
    private void toggleExpert(TextView textView) {
        int count = 0;
        boolean isSelected = isExpertSelected(textView);
        if (isSelected) {
            textView.setBackgroundResource(R.drawable.play_unexpert_icon);
            textView.setTextColor(0xFF63A7EC);
            textView.setTag(0);
        } else {
            // 最多选择三项
            count = countSelectedExperts();
            if (count < 3) {
                textView.setBackgroundResource(R.drawable.play_expert_icon);
                textView.setTextColor(0xFFFFFFFF);
                textView.setTag(1);
            }
        }
    }

    private void uploadVoice() {
        UploadRequest upload = new UploadRequest();
        upload.setUrl(MallRequest.apiUrl + "/Pwpl/upload_seller_voice");
        upload.setMultipart(true);
        // voice_time is the clip length in whole seconds, sent as text.
        upload.addParam("voice_time", voiceClips.get(0).getDuration() + "");
        // The loop runs once and attaches only the first clip's file.
        for (int i = 0; i < 1; i++) {
            upload.addFile(voiceClips.get(i).getFile().getPath());
        }
        // Counted before the request starts, so the count already includes this request when its
        // answer arrives.
        pendingUploads++;

        upload.upload(new UploadRequest.UploadCallback() {
            @Override
            public boolean isViewAlive() {
                return ApplyTopLevelThirdFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, boolean bSuccess, String errorMsg) {
                if (!bSuccess) {
                    errorMsg = MallRequest.getMessage(null, errorMsg, "未知错误!");
                    ToastUtil.show(getContext(), errorMsg);
                }
                onUploadDone(bSuccess);
            }

        });
    }

    private void uploadPhotos() {
        // One loading indicator covers all photo uploads, and each photo's answer calls
        // showLoading(false).
        showLoading(true, false);
        String uploadUrl = MallRequest.apiUrl + "/Pwpl/upload_seller_photo";
        int count = photoPaths.size();
        for (int i = 0; i < count; i++) {
            String path = photoPaths.get(i);
            // Null or empty paths are skipped and not counted, so pendingUploads grows only by the
            // number of real paths.
            if (path != null && path.length() > 0) {
                UploadRequest upload = new UploadRequest();
                upload.setUrl(uploadUrl);
                upload.setMultipart(true);
                // Each photo gets the same cap of 800 * 1024 = 819,200 bytes.
                upload.setMaxFileSize(800 * 1024);
                upload.addFile(path);
                pendingUploads++;
                upload.upload(new UploadRequest.UploadCallback() {
                    @Override
                    public boolean isViewAlive() {
                        return ApplyTopLevelThirdFragment.this.isViewAlive();
                    }

                    @Override
                    public void onResult(Object tag, boolean bSuccess, String errorMsg) {
                        showLoading(false, false);
                        if (!bSuccess) {
                            errorMsg = MallRequest.getMessage(null, errorMsg, "未知错误!");
                            ToastUtil.show(getContext(), errorMsg);
                        }
                        onUploadDone(bSuccess);
                    }
                });
            }
        }
    }

    //提交游戏介绍
    private void submitGameIntro(String hero, String introduce, String skill) {
        // Sends the game details from setGameInfo plus the hero, tags and introduction; those game
        // fields hold null if setGameInfo was never called.
        String url = String.format("%s/Pwpl/add_game_introduce", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 1);
        req.addParam("game", gameName);
        req.addParam("duanwei", rankName);
        req.addParam("server", serverName);
        req.addParam("region", region);
        req.addParam("skill", skill);
        req.addParam("hero", hero);
        req.addParam("introduce", introduce);
        // Counted like the uploads, so the commit also waits for this answer.
        pendingUploads++;
        req.execute(new MallRequest.ResultCallback() {

            @Override
            public boolean isAlive() {
                return ApplyTopLevelThirdFragment.this.isViewAlive();
            }

            @Override
            public void onResult(Object tag, String errorType, JSONObject root, boolean bSuccess) {
                if (!bSuccess) {
                    ToastUtil.show(getContext(), MallRequest.getMessage(root, errorType, "未知错误!"));
                }
                onUploadDone(bSuccess);
            }
        });
    }

    /**
     * 获取语音权限，只有获取到权限后，才可进行录音
     */
    private void checkRecordPermission() {
        // Both microphone and storage-write permission are needed, since the clip is written to
        // external storage; if either is missing, both are requested with code 1.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            startRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 001 is an octal literal equal to 1, the code used in checkRecordPermission; only the
        // first result, the audio permission, is checked.
        if (requestCode == 001) {
            // recordPressed keeps a recording from starting if the button was released while the
            // permission dialog was showing.
            if (recordPressed && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 录音
     */
    private void startRecording() {
        // Clearing first means a new recording replaces the old clip even if the new one later
        // fails or is too short.
        voiceClips.clear();
        recordButton.setBackgroundResource(R.drawable.play_ing_true_icon);
        // 提交一个异步的录音任务
        executor.submit(new Runnable() {
            // Releasing first frees any recorder left from an earlier run before a new one is
            // built on the same executor thread.
            public void run() {
                // 释放录音对象
                releaseRecorder();
                // 启动录音对象
                startRecorder();
            }
        });
        playButton.setBackgroundResource(R.drawable.listening_test_true_icon);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 开启录音
     */
    private void startRecorder() {
        recorder = new MediaRecorder();
        // Names the file by the current time in milliseconds under audioDir with an .m4a
        // extension, so each recording gets its own file.
        recordFile = new File(audioDir + System.currentTimeMillis() + ".m4a");
        // Creates the audio folder if needed; createNewFile below would fail inside a missing
        // folder.
        recordFile.getParentFile().mkdirs();
        try {
            recordFile.createNewFile();
            // MediaRecorder needs its calls in this order: source, then output format, then
            // encoder settings and output file, then prepare and start. Any other order throws an
            // IllegalStateException, which ends up in the catch.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置输出文件的格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频采样频率
            recorder.setAudioSamplingRate(44100);
            //音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置编码比特率，单位bps
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            // 准备、开始
            recorder.prepare();
            recorder.start();
            // Taken after start returns, so the measured length leaves out the setup time.
            recordStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            onRecordFailed();
        }
    }

    /**
     * Clears the file reference and posts message 101 for the failure toast.
     */
    private void onRecordFailed() {
        recordFile = null;
        handler.sendEmptyMessage(101);
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Runs on the executor thread after any pending start, so a quick press and release
        // still stops the recorder.
        executor.submit(new Runnable() {
            public void run() {
                // If no recorder exists, the stop task does nothing.
                if (recorder != null) {
                    try {
                        recorder.stop();
                        recordEndTime = System.currentTimeMillis();
                        // Whole seconds, truncated: 2,900 ms gives 2 and is rejected as too short,
                        // while 3,400 ms gives 3 and is kept.
                        final int duration = (int) ((recordEndTime - recordStartTime) / 1000);
                        // 判断是否是over 3second
                        if (duration < 3) {
                            recordFile = null;
                            handler.sendEmptyMessage(102);
                        } else {
                            final VoiceClip voiceClip = new VoiceClip();
                            voiceClip.setFile(recordFile);
                            voiceClip.setDuration(duration);
                            // The clip is added through the handler rather than from the executor
                            // thread, so voiceClips changes on the thread that created the
                            // handler.
                            handler.post(new Runnable() {
                                public void run() {
                                    voiceClips.add(voiceClip);
                                }
                            });
                            handler.sendEmptyMessage(100);
                        }
                        // 释放资源
                        releaseRecorder();
                    } catch (RuntimeException e) {
                    }
                }
            }
        });
        // The button look changes at once on the calling thread, without waiting for the stop
        // task.
        recordButton.setBackgroundResource(R.drawable.update_play_true_icon);
    }

    /**
     * 开启语音播放
     *
     */
    private void startPlayback(File file) {
        // Runs on the executor thread, which playVoice submits it to.
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onPlaybackFinished(true);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onPlaybackFinished(false);
                    return true;
                }
            });
            player.setVolume(1.0f, 1.0f);
            player.setLooping(false);

            // prepare loads the file synchronously, so it blocks the executor thread rather than
            // the UI.
            player.prepare();

            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from setDataSource or prepare ends playback as failed, which resets
            // playing and posts 104.
            onPlaybackFinished(false);
        }

    }

    /**
     * Shared end of playback for completion, player errors and setup failure: it clears playing so
     * another play is allowed, posts 103 or 104, then tears the player down.
     */
    private void onPlaybackFinished(boolean success) {
        playing = false;

        if (success) {
            handler.sendEmptyMessage(103);
        } else {
            handler.sendEmptyMessage(104);
        }
        if (player != null) {
            // Listeners are detached before stop, reset and release; a stop on a player that never
            // started throws IllegalStateException, which is ignored.
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running task and drops any queued recording or playback
        // tasks.
        executor.shutdownNow();
    }

    private void playVoice(final File file) {
        // A null file or a playback already under way ends the call, so taps during playback are
        // ignored.
        if (file == null || playing) {
            // 播放音频不可同时进行
            return;
        }
        // Set on the UI thread before the task is queued, so a second tap is blocked at once; the
        // field is volatile because the executor and player callbacks clear it.
        playing = true;
        executor.submit(new Runnable() {
            public void run() {
                startPlayback(file);
            }
        });
    }

    /**
     * 显示选中的形象照片
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (REQUEST_SELECT_PICTURE == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    String imgPaths = data.getStringExtra("SelectPicKey");
                    // Paths arrive joined by semicolons; at most five are used, one per photo
                    // view.
                    String[] pics = imgPaths.split(";");
                    if (pics != null) {
                        int count = pics.length;
                        ImageView[] allPhotoView = new ImageView[]{
                                photoView1,
                                photoView2,
                                photoView3,
                                photoView4,
                                photoView5
                        };
                        // For example, seven paths show only the first five, while two paths fill
                        // views one and two and hide views three to five.
                        if (count > allPhotoView.length) {
                            count = allPhotoView.length;
                        }
                        // The list is rebuilt from this answer, so it matches the photos now
                        // shown.
                        photoPaths.clear();
                        int i = 0;
                        while (i < count) { // 所有有图片显示
                            ImageLoaderUtils.displayImage2(pics[i], allPhotoView[i], false);
                            allPhotoView[i].setVisibility(View.VISIBLE);
                            photoPaths.add(pics[i]);
                            ++i;
                        }
                        while (i < allPhotoView.length) {
                            allPhotoView[i].setVisibility(View.INVISIBLE);
                            ++i;
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called before Next, since both the intro request and the commit request read these
     * fields.
     */
    public void setGameInfo(String gameName, String region, String rankName, String serverName) {
        this.gameName = gameName;
        this.region = region;
        this.rankName = rankName;
        this.serverName = serverName;
    }
}
