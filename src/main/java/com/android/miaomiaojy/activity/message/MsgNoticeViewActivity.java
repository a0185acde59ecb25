/*
 * Shows the details of one notice passed in through the intent extra "NoticeVo": its title, text,
 * date, sender name, up to three images and an optional voice clip. onCreate fills the views, and
 * the sender name comes from local sources first, with GetUserInfoTask fetching it over HTTP only
 * when none of them knows the user. onClick handles the receipt button, play and pause of the
 * voice clip through a shared Player, and going back. The voice file is cached on the SD card
 * under a name derived from its URL, so only the first play downloads it, and onStop stops
 * playback.
 */
package com.android.miaomiaojy.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.localphotodemo.imageaware.RotateImageViewAware;
import com.android.localphotodemo.util.UniversalImageLoadTool;
import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.activity.MainActivity;
import com.obviza.Player;
import com.utils.HardwareUtils;
import com.utils.HttpTask;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.json.GetUserInfoParser;
import com.utils.task.GetSoundTask;
import com.utils.vo.NoticeVo;
import com.utils.vo.UserVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 通知消息 详情
 *
 */
public class MsgNoticeViewActivity extends Activity
        implements View.OnClickListener {
    private Context context;
    private TextView back;


    public TextView info;
    public TextView time;
    public TextView name;
    public TextView title;
    private LinearLayout imageLinear;
    public LinearLayout ll;

    public ImageView play;
    public ImageView stop;

    /**
     * Created in onCreate only when the notice has a sound URL, and otherwise left null; the play
     * and stop branches of onClick use it without a null check.
     */
    Player player;

    public SeekBar pb;
    public NoticeVo vo;
    public int width;
    public int height;

    private Button right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity depends on the caller putting a serializable NoticeVo under the key
        // "NoticeVo"; every later step reads from vo.
        vo = (NoticeVo) getIntent().getExtras().getSerializable("NoticeVo");

        context = this;

        // Image width is the screen width minus a 30dp margin, and height keeps a 5:2 ratio using
        // integer division. For example, width 690 gives 690 / 5 = 138, times 2 = 276.
        width = MainActivity.screenWidth
                - HardwareUtils.dip2px(context, 30);
        height = width / 5 * 2;

        setContentView(R.layout.activity_msgnoticeview);
        back = (TextView) findViewById(R.id.titleLeft);
        back.setText("查看");
        back.setOnClickListener(this);
        right = (Button) findViewById(R.id.titleRight);
        right.setText("回执");
        right.setOnClickListener(this);
        title = (TextView) findViewById(R.id.textViewseptitle);
        imageLinear = (LinearLayout) findViewById(R.id.cu_image_layout);
        info = (TextView) findViewById(R.id.textViewsepinfo);
        time = (TextView) findViewById(R.id.textViewseptimer);
        name = (TextView) findViewById(R.id.textViewsepnamer);

        ll = (LinearLayout) findViewById(R.id.LinearLayoutplaybar);
        play = (ImageView) findViewById(R.id.imageView1);
        stop = (ImageView) findViewById(R.id.imageView2);
        pb = (SeekBar) findViewById(R.id.progressBar1);

        play.setOnClickListener(this);
        stop.setOnClickListener(this);
        info.setText(vo.nt_content);

        // The play bar is hidden when there is no sound URL, so the player is only built when
        // there is something to play.
        if (StringUtils.isEmpty(vo.nt_sound)) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            if (player == null) {
                player = new Player(pb);
            }
        }
        time.setText(vo.create_date);
        MyApplication application = ((MyApplication) getApplicationContext());
        // The sender is looked up step by step: friends and classmates, then the logged-in user,
        // then the contact database, and only then the network.
        UserVo user = application.getUserUtil().getUserFromFriendAndClassMate(
                vo.nt_user_id);
        if (user == null) {
            UserVo login = application.getUserUtil().getUserVo();
            if (vo.nt_user_id == login.userId) {
                user = login;
            }
        }
        if(user ==null){
            user = MyApplication.getInstance_2().getContactDao().getFriend(vo.nt_user_id);
        }
        // When no local source knows the user, the name starts blank; GetUserInfoTask fills it in
        // later and stores the user so the next lookup finds it in the contact database.
        if(user == null){
            GetUserInfoTask task = new GetUserInfoTask (context,true);
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("userId", String.valueOf(vo.nt_user_id)));
            String url  = "http://203.0.113.10:83/service/UserCenter/GetUsersInfo.au";
            task.execute(url, list);
            name.setText("");
        }else{
            name.setText(user.getUserName());
        }
        title.setText(vo.nt_title);

        if (!TextUtils.isEmpty(vo.nt_image1) && vo.nt_image1.indexOf("http://") != -1) {
            List<String> listImageUrls = new ArrayList<String>();
            if (!TextUtils.isEmpty(vo.nt_image1)) {
                listImageUrls.add(vo.nt_image1);
            }
            if (!TextUtils.isEmpty(vo.nt_image2)) {
                listImageUrls.add(vo.nt_image2);
            }
            if (!TextUtils.isEmpty(vo.nt_image3)) {
                listImageUrls.add(vo.nt_image3);
            }
            imageLinear.setVisibility(View.VISIBLE);
            setMyImage(context, listImageUrls, imageLinear);
        } else {
            imageLinear.setVisibility(View.GONE);
        }

    }

    /**
     * 图片显示展示
     *
     */
    private void setMyImage(Context context, final List<String> imageUrl,
                            LinearLayout linear) {
        // Adds one fixed-size, centre-cropped ImageView per URL to the container, each with a 20px
        // bottom margin. Each view's id is its index in the list, and the click handler later
        // passes that id as the pager start position.
        if (imageUrl.size() > 0) {
            for (int i = 0; i < imageUrl.size(); i++) {
                final ImageView iView = new ImageView(context);
                iView.setId(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, height);
                params.setMargins(0, 0, 0, 20);
                iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iView.setLayoutParams(params);
                linear.setVisibility(View.VISIBLE);
                linear.addView(iView);
                UniversalImageLoadTool.disPlay(imageUrl.get(i),
                        new RotateImageViewAware(iView, imageUrl.get(i)),
                        R.drawable.default_image_grey);
                iView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins every URL with a trailing "|" separator. For example, two URLs a
                        // and b give "a|b|", which ImagePagerActivity receives as "intent_obj"
                        // together with the tapped index.
                        String iString = "";
                        // the list only holds the non-empty image urls
                        for (String url : imageUrl) {
                            iString += url + "|";
                        }
                        if (!TextUtils.isEmpty(iString)) {
                            Intent intent = new Intent(MsgNoticeViewActivity.this,
                                    ImagePagerActivity.class);
                            intent.putExtra("intent_obj", iString);
                            intent.putExtra("position", iView.getId());
                            startActivity(intent);
                        }
                    }
                });

            }

        } else {
            // An empty list hides the container, so no blank space is left for images.
            linear.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping playback when the activity leaves the screen keeps the clip from playing on in
        // the background; player is null when the notice has no sound.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Opens the receipt screen for this same notice.
            case R.id.titleRight:
                Intent intent = new Intent(context,
                        MsgNoticReturnActivity.class);
                intent.putExtra("NoticeVo", vo);
                startActivity(intent);
                break;
            case R.id.imageView1:
                String tempPath = "";
                try {
                    // The local cache name is the MD5 of the sound URL bytes plus ".mp3", so the
                    // same URL always maps to the same file and is downloaded only once.
                    tempPath = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(vo.nt_sound.getBytes()) + ".mp3";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String path = tempPath;
                File file = new File(path);
                if (!file.exists()) {
                    // When the file is not cached yet, GetSoundTask downloads vo.nt_sound to path,
                    // and the callback treats only the result "1" as success before running the
                    // same play toggle as the cached branch.
                    GetSoundTask task = new GetSoundTask(context, true, new GetSoundTask.Callback() {

                        @Override
                        public void precessResult(String result) {

                            if (!StringUtils.isEmpty(result) && result.equals("1")) {

                                // Installs a Player callback that sets the play icon back to level
                                // 1 (the idle image).
                                player.wannaDo = new Player.WannaDo() {
                                    @Override
                                    public void wDo() {
                                        ImageView iv = (ImageView) view;
                                        iv.setImageLevel(1);
                                    }
                                };
                                // An empty player.path means nothing has been loaded yet, so the
                                // first tap starts playback from the file. Later taps pause if
                                // playing and resume otherwise. Icon level 2 marks playing and
                                // level 1 marks paused.
                                if (StringUtils.isEmpty(player.path)) {
                                    player.playUrl(path);
                                    ImageView iv = (ImageView) view;
                                    iv.setImageLevel(2);
                                } else {
                                    if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                                        player.pause();
                                        ImageView iv = (ImageView) view;
                                        iv.setImageLevel(1);
                                    } else {
                                        player.play();
                                        ImageView iv = (ImageView) view;
                                        iv.setImageLevel(2);
                                    }
                                }

                            } else {
                                Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    // Arguments are the remote sound URL and the local target path built above.
                    task.execute(vo.nt_sound, path);
                } else {
                    if (StringUtils.isEmpty(path)) {
                        Toast.makeText(context, "读取声音失败！", Toast.LENGTH_SHORT).show();
                    } else {

                        // Same toggle as in the download callback, used when the cached file
                        // already exists.
                        player.wannaDo = new Player.WannaDo() {
                            @Override
                            public void wDo() {
                                ImageView iv = (ImageView) view;
                                iv.setImageLevel(1);
                            }
                        };
                        if (StringUtils.isEmpty(player.path)) {
                            player.playUrl(path);
                            ImageView iv = (ImageView) view;
                            iv.setImageLevel(2);
                        } else {
                            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                                player.pause();
                                ImageView iv = (ImageView) view;
                                iv.setImageLevel(1);
                            } else {
                                player.play();
                                ImageView iv = (ImageView) view;
                                iv.setImageLevel(2);
                            }
                        }
                    }
                }
                break;
            case R.id.imageView2:
                // Stops playback without resetting the play icon; the icon only changes through
                // the player callback or the next toggle.
                player.stop();
                break;
            // Any other clicked view, in practice the "查看" title text at titleLeft, closes the
            // activity.
            default:
                finish();
                break;
        }

    }

    //获取用户姓名

    class GetUserInfoTask extends HttpTask {
        /**
         * The Boolean is passed straight to HttpTask; its meaning is defined there.
         */
        public GetUserInfoTask(Context context, Boolean b) {
            super(context, b);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the HTTP request, so it can update the name view
            // directly.
            super.onPostExecute(result);
            if (result != null && result.length() > 0) {
                // "-9" is the result that shows the network-unavailable toast; any other non-empty
                // result is parsed as user JSON.
                if ("-9".equals(result)) {
                    Toast.makeText(MsgNoticeViewActivity.this.context, "网络不可用", Toast.LENGTH_SHORT).show();

                } else {
                    GetUserInfoParser parser = new GetUserInfoParser();
                    try {
                        int type = parser.parse(result);
                        // Only parse type 1 stores the user in the contact database with the value
                        // -2 and shows the name. Other types leave the name blank, and a JSON
                        // error is only printed.
                        if (type == 1) {
                            // 插入到数据库
                            MyApplication application = MyApplication.getInstance_2();
                            application.getContactDao().insert(parser.userVo, -2);

                            name.setText(parser.userVo.getUserName());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }
}
