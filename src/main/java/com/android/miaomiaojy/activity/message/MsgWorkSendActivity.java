/*
 * Lets the user compose and publish a homework item with a title, content, expected duration,
 * target class, up to three photos and one voice clip. Photos and the voice clip upload as soon as
 * they are captured, each through its own HttpTask subclass, whose completion stores the returned
 * URL in pictureUrls or voiceUrl. The publish button reads those fields, so only uploads that have
 * finished by then are included. Photo source, class and duration choices are managed dialogs 1, 2
 * and 3; each is built once in onCreateDialog and refreshed in onPrepareDialog. A successful
 * publish saves a HomeWorkVo copy to the local homework DAO, sets result 1 and closes the screen.
 */
package com.android.miaomiaojy.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.R;
import com.android.miaomiaojy.pop.PlayPop;
import com.android.miaomiaojy.pop.RecordPop;
import com.obviza.datetimepick.DTPPop;
import com.utils.Base64;
import com.utils.DateUtils;
import com.utils.HttpTask;
import com.utils.ImageLoader;
import com.utils.MD5Utils;
import com.utils.StringUtils;
import com.utils.json.InsertResultParser;
import com.utils.json.ResourceParser;
import com.utils.vo.ClassVo;
import com.utils.vo.HomeWorkVo;
import com.utils.vo.PopVo;
import com.utils.vo.UserVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 发布作业
 * MsgWorkSendActivity
 */
@SuppressLint("UseSparseArrays")
public class MsgWorkSendActivity extends Activity implements View.OnClickListener {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private TextView back;
    private EditText tvTitle;
    private EditText tvContent;
    private TextView timeLen;
    private LinearLayout llFw;
    private TextView tvFw;
    private TextView playVoice;
    private LinearLayout addPic;
    /**
     * Root layout that anchors the date-time, record and play popups. The field has the same name
     * as the widget class, but casts such as (LinearLayout) still refer to the type.
     */
    private LinearLayout LinearLayout;
    private TextView sendNow;
    private TextView sendTime;
    private LinearLayout addVoice;
    private LinearLayout llImgs;

    /**
     * Size of the R.drawable.pic resource, read once in onCreate; each picked photo is scaled to
     * this size for its thumbnail in llImgs.
     */
    int bitmapWidth;
    int bitmapHeight;
    RecordPop recordPop;
    PlayPop playPop;
    private String voiceUrl;
    /**
     * Raw bytes of the last accepted recording; cleared on every new press of the record button.
     */
    byte[] voiceBytes = null;
    /**
     * Output file for a camera capture (request code 1). It is kept in the saved-state bundle so a
     * recreated activity can still read the photo when the result arrives.
     */
    Uri tempPhotoUri;
    List<byte[]> imgsList = new ArrayList<byte[]>();
    /**
     * Server URLs of uploaded photos, in the order their uploads completed rather than thumbnail
     * order. ImageTask creates the list lazily; the publish step turns index i into request field
     * image(i+1).
     */
    private List<String> pictureUrls;
    /**
     * Local copy of the homework being published. The publish click fills it, and PostHomeWorkTask
     * stores it once the server returns an id.
     */
    private HomeWorkVo homework;

    /**
     * Target class id sent with the homework. It starts from the launching intent's "classId"
     * extra and is replaced when a class is confirmed in dialog 2.
     */
    private int classId;

    DTPPop dtpPop;// 时间
    /**
     * The chosen label itself, not its index, is sent as the timeconsuming field.
     */
    String[] timeStrs = new String[] { "10分钟", "20分钟", "30分钟", "1小时", "2小时", "不限" };// 作业时间选择
    /**
     * Index of the selected duration. It starts at the last entry, 不限, which matches the text
     * onCreate puts on timeLen.
     */
    int timePos = timeStrs.length - 1;

    FwAdapter fwAdapter;// 班级选择列表
    List<PopVo> fwList;
    ListView lvFw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera capture may still be running when the activity is destroyed and recreated, so
        // its output URI is restored here before onActivityResult can use it.
        if (savedInstanceState != null) {
            tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
        }
        // getExtras() must not be null here; if the key is missing, getInt returns 0.
        classId = this.getIntent().getExtras().getInt("classId");
        context = this;
        resources = getResources();
        inflater = LayoutInflater.from(context);
        // The placeholder image is decoded only to learn its size, then recycled at once.
        Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.pic);
        bitmapWidth = b.getWidth();
        bitmapHeight = b.getHeight();
        b.recycle();
        setContentView(R.layout.activity_msgworksend);

        LinearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        back = (TextView) findViewById(R.id.titleLeft);
        back.setText("发布作业");
        back.setOnClickListener(this);

        tvTitle = (EditText) findViewById(R.id.editTextTitle);
        tvContent = (EditText) findViewById(R.id.editTextinfo);
        timeLen = (TextView) findViewById(R.id.editTextTime);
        timeLen.setText("不限");
        timeLen.setOnClickListener(this);

        llFw = (LinearLayout) findViewById(R.id.LinearLayoutfwadd);
        llFw.setOnClickListener(this);
        tvFw = (TextView) findViewById(R.id.TextViewfw);
        addPic = (LinearLayout) findViewById(R.id.LinearLayoutpic);
        addPic.setOnClickListener(this);
        addVoice = (LinearLayout) findViewById(R.id.LinearLayoutvoice);
        // Recording uses a touch listener rather than a click, because pressing starts a recording
        // and releasing ends it.
        addVoice.setOnTouchListener(onTouch);

        sendNow = (TextView) findViewById(R.id.TextViewNow);
        sendNow.setOnClickListener(this);
        sendTime = (TextView) findViewById(R.id.TextViewTime);
        sendTime.setOnClickListener(this);
        playVoice = (TextView) findViewById(R.id.TextViewplayvoice);
        // Stays hidden until a recording is accepted in the play popup.
        playVoice.setVisibility(View.GONE);
        llImgs = (LinearLayout) findViewById(R.id.LinearLayoutImgs);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and then reused; setup for each showing happens
        // in onPrepareDialog. Id 1 chooses the photo source, 2 the class, 3 the expected duration.
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(context).setTitle("选择").setItems(new String[] { "通过相机", "通过相册" },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Request code 1: the camera writes the full image to
                                        // temp.jpg on external storage, so onActivityResult reads
                                        // it from tempPhotoUri instead of the result Intent.
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        tempPhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                                                .getAbsolutePath() + "/temp.jpg"));
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                                        startActivityForResult(intent, 1);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        // Request code 0: pick an existing image, whose content
                                        // URI comes back in the result Intent.
                                        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                                        getImage.addCategory(Intent.CATEGORY_OPENABLE);
                                        getImage.setType("image/*");
                                        startActivityForResult(getImage, 0);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).create();
                break;
            case 2:
                // The list view is built once together with the dialog; onPrepareDialog refills
                // its adapter each time the dialog is shown.
                lvFw = (ListView) inflater.inflate(R.layout.dialog_listview, null);
                lvFw.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                fwAdapter = new FwAdapter();
                lvFw.setAdapter(fwAdapter);
                lvFw.setOnItemClickListener(fwItemClickListener);
                dialog = new AlertDialog.Builder(context).setCancelable(true).setTitle("选择").setView(lvFw)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checked rows are the keys of viewCheckMap. The label joins every
                                // checked title, with substring(1) dropping the leading comma, so
                                // rows A and C give "A,C". classId, however, keeps only the id of
                                // whichever key the HashMap iterator returns last.
                                if (fwAdapter.viewCheckMap.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    Iterator<Integer> i = fwAdapter.viewCheckMap.keySet().iterator();
                                    while (i.hasNext()) {
                                        int key = i.next();
                                        sb.append(",").append(fwAdapter.viewDataList.get(key).title);
                                        classId = fwAdapter.viewDataList.get(key).id;
                                    }
                                    tvFw.setText(sb.toString().substring(1));
                                } else {
                                    // When nothing is checked, tvFw stays empty (onPrepareDialog
                                    // cleared it) and classId keeps its previous value.
                                    Toast.makeText(context, "未选择", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                break;
            case 3:// 预计时长
                // One listener serves both the list items and the 确定 button. check holds the
                // tapped index until 确定 copies it into timePos. Because the dialog is created only
                // once, check keeps its value between showings.
                DialogInterface.OnClickListener clikc = new DialogInterface.OnClickListener() {
                    int check = timePos;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -3 is DialogInterface.BUTTON_NEUTRAL, the 确定 button; any other value
                            // of which is a tapped item index from 0 to 5.
                            case -3: {
                                timePos = check;
                                timeLen.setText(timeStrs[timePos]);
                                break;
                            }
                            default: {
                                check = which;
                                break;
                            }
                        }
                    }
                };
                dialog = new AlertDialog.Builder(context).setTitle("选择")
                        .setSingleChoiceItems(timeStrs, timePos, clikc).setNegativeButton("取消", null)
                        .setNeutralButton("确定", clikc).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Runs each time dialog 2 is shown. It clears the displayed selection and reloads the
            // user's classes, and setList also empties viewCheckMap, so every opening starts with
            // nothing checked.
            case 2:
                tvFw.setText("");
                List<PopVo> listPop = new ArrayList<PopVo>();
                MyApplication application = (MyApplication) this.getApplicationContext();
                List<ClassVo> classes = application.getUserUtil().getClasses();
                for (ClassVo vo : classes) {
                    PopVo pvo = new PopVo();
                    pvo.id = vo.classId;
                    pvo.title = vo.className;
                    listPop.add(pvo);
                }
                fwAdapter.setList(listPop);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending camera result can still be read after
        // recreation.
        outState.putParcelable("tempPhotoUri", tempPhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the gallery (0) and camera (1) request codes are handled. Any exception, such
            // as an unreadable image or a null Intent, ends in the 图片读取失败 toast.
            if (requestCode == 0 || requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    Bitmap cameraBitmap = null;
                    if (requestCode == 0) {
                        cameraBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    } else if (requestCode == 1) {
                        cameraBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempPhotoUri);
                    }
                    if (cameraBitmap != null) {
                        int width = cameraBitmap.getWidth();
                        int height = cameraBitmap.getHeight();
                        byte[] b = null;
                        System.out.println(width + "===========" + height);
                        // Only images wider than 400 and taller than 600 are shrunk. Dividing by
                        // the smaller of the two ratios keeps the aspect and leaves one side at
                        // its limit. For 1200x1200, f=3 and tf=2, tf stays 2, and the upload is
                        // 600x600. For 800x2400, f=2 and tf=4, tf becomes 2, and the result is
                        // 400x1200.
                        if (width > 400 && height > 600) {
                            float f = ((float) width) / 400;
                            float tf = ((float) height) / 600;
                            // 按较小的缩放比例缩小
                            if (!(f > tf))
                                tf = f;
                            width = (int) (width / tf);
                            height = (int) (height / tf);
                            System.out.println(width + "===========" + height);
                            Bitmap uploadImage = ImageLoader.zoomImage(cameraBitmap, width, height);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Both branches encode JPEG at quality 30 before the Base64 upload.
                            uploadImage.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                            b = baos.toByteArray();
                            uploadImage.recycle();
                        } else {
                            // Images below either limit are sent at their original size.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                            b = baos.toByteArray();
                        }
                        MyApplication application = (MyApplication) this.getApplicationContext();
                        UserVo vo = application.getUserUtil().getUserVo();
                        String imagestring = Base64.encodeBytes(b);
                        // The upload runs on its own, separate from the thumbnail. Its URL joins
                        // pictureUrls only if the server reports success.
                        ImageTask task = new ImageTask(context, true);
                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
                        list.add(new BasicNameValuePair("image", imagestring));
                        list.add(new BasicNameValuePair("type", "homework"));
                        String url = "http://203.0.113.10:83/service/Resource/UploadImage.svc";
                        task.execute(url, list);
                        // The bitmap variable is replaced by a thumbnail the size of the pic
                        // drawable, used only for display.
                        cameraBitmap = ImageLoader.zoomImage(cameraBitmap, bitmapWidth, bitmapHeight);
                        ImageView img = (ImageView) inflater.inflate(R.layout.layout_img, null);
                        // The thumbnail id is its position in llImgs: 0, 1 or 2, given the limit
                        // of three checked in onClick.
                        img.setId(llImgs.getChildCount());
                        img.setImageBitmap(cameraBitmap);
                        img.setOnClickListener(imgClick);
                        img.setBackgroundResource(R.color.touming);
                        img.setPadding(3, 0, 3, 0);
                        llImgs.addView(img);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The back label (titleLeft) and any id not listed fall to default and close the screen.
        switch (view.getId()) {
            case R.id.LinearLayoutfwadd:
                showDialog(2);// 班级选择
                break;
            case R.id.TextViewTime:
                // The date-time popup is created on first use and reused. The picked time is only
                // shown in a toast through taked and is never added to the publish request.
                if (dtpPop == null) {
                    dtpPop = new DTPPop(context);
                    dtpPop.setTaked(taked);
                    dtpPop.setDateTime();
                }
                dtpPop.show(LinearLayout);
                break;
            case R.id.editTextTime:// 时长
                showDialog(3);
                break;
            case R.id.LinearLayoutpic:
                // This counts thumbnails, not uploaded URLs, so a photo whose upload failed still
                // takes one of the three slots.
                if (llImgs.getChildCount() >= 3) {
                    Toast.makeText(context, "无法添加更多的图片", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(1);
                }
                break;
            case R.id.TextViewNow:
                // Fields are checked in order: title, then content, then duration. The first empty
                // one stops publishing with its own toast.
                String title = tvTitle.getText().toString();
                if (title != null && title.length() > 0) {
                    String content = tvContent.getText().toString();
                    if (content != null && content.length() > 0) {
                        String tl = timeLen.getText().toString();
                        // timeLen starts as 不限 and is only ever set to a timeStrs entry, so this
                        // check passes in the code shown.
                        if (tl != null && tl.length() > 0) {
                            MyApplication application = (MyApplication) this.getApplicationContext();
                            UserVo vo = application.getUserUtil().getUserVo();
                            // Each form value goes both into the request and into homework, the
                            // local copy that PostHomeWorkTask stores.
                            homework = new HomeWorkVo();
                            PostHomeWorkTask task = new PostHomeWorkTask(context, true);
                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                            list.add(new BasicNameValuePair("userId", String.valueOf(vo.userId)));
                            homework.hw_user_id = vo.userId;
                            list.add(new BasicNameValuePair("classId", String.valueOf(classId)));
                            homework.hw_class_id = classId;
                            list.add(new BasicNameValuePair("title", title));
                            homework.hw_title = title;
                            list.add(new BasicNameValuePair("content", content));
                            homework.hw_content = content;
                            list.add(new BasicNameValuePair("timeconsuming", tl));
                            homework.hw_times = tl;
                            // voiceUrl is non-null only after SoundTask has succeeded for the
                            // current recording, because each new press clears it.
                            if (voiceUrl != null) {
                                list.add(new BasicNameValuePair("sound", voiceUrl));
                                homework.hw_sound = voiceUrl;
                                MediaPlayer mp = null;
                                int sl;
                                try {
                                    // SoundTask renamed the recording to the MD5 of voiceUrl, so
                                    // this path finds the same file. The duration comes in
                                    // milliseconds and is cut to whole seconds, so 12500 becomes
                                    // 12. If the file cannot be opened, create yields null, the
                                    // resulting exception is caught, and the length sent is 0.
                                    String str =
                                            MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(voiceUrl.getBytes())
                                                    + ".mp3";
                                    mp = MediaPlayer.create(context, Uri.parse(str));
                                    sl = mp.getDuration() / 1000;
                                } catch (Exception e) {
                                    sl = 0;
                                } finally {
                                    // The player is released in every case; any error from release
                                    // is ignored.
                                    if (mp != null) {
                                        try {
                                            mp.release();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                list.add(new BasicNameValuePair("sound_length", String.valueOf(sl)));
                                homework.hw_sound_length = sl;
                            }
                            // Photo URLs map by list position to image1..image4 and hw_image1..4.
                            // An empty entry is skipped but still uses up its index.
                            if (pictureUrls != null) {
                                int s = pictureUrls.size();
                                String imgStr;
                                for (int i = 0; i < s; i++) {
                                    imgStr = pictureUrls.get(i);
                                    if (!StringUtils.isEmpty(imgStr)) {
                                        list.add(new BasicNameValuePair("image" + (i + 1), imgStr));
                                        switch (i) {
                                            case 0:
                                                homework.hw_image1 = imgStr;
                                                break;
                                            case 1:
                                                homework.hw_image2 = imgStr;
                                                break;
                                            case 2:
                                                homework.hw_image3 = imgStr;
                                                break;
                                            case 3:
                                                homework.hw_image4 = imgStr;
                                                break;
                                        }
                                    }
                                }
                            }
                            String url = "http://203.0.113.10:83/service/News/CreateHomeWork.svc";
                            task.useView = view;
                            task.cancel = false;
                            task.execute(url, list);
                        } else {
                            Toast.makeText(context, "请输入时长", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请输入标题", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                finish();
                break;
        }
    }

    View.OnClickListener imgClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Callback from the date-time popup; it only toasts the picked time in yyyy-MM-dd HH:mm:ss
     * form.
     */
    DTPPop.TimeTaked taked = new DTPPop.TimeTaked() {
        @Override
        public boolean postDo(DTPPop dtpPop) {
            Toast.makeText(context, dtpPop.getTime("yyyy-MM-dd HH:mm:ss"), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    // 切换班级的选中状态
    AdapterView.OnItemClickListener fwItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row counts as checked when its position is a key; the stored value is always true,
            // so only presence matters. Tapping the row again removes the key.
            if (fwAdapter.viewCheckMap.get(position) == null) {
                fwAdapter.viewCheckMap.put(position, true);
            } else {
                fwAdapter.viewCheckMap.remove(position);
            }
            fwAdapter.notifyDataSetChanged();
        }
    };

    // 录音
    View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A press hides the play label, drops the previous clip and its URL, and starts a
                // RecordPop writing to a new timestamp-named file in the voice folder.
                case MotionEvent.ACTION_DOWN:
                    playVoice.setVisibility(View.GONE);
                    voiceBytes = null;
                    voiceUrl = null;
                    String temp = MyApplication.SDCARD_VOICE_PATH + new DateUtils().getLong() + ".mp3";
                    recordPop = new RecordPop(context, temp);
                    recordPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture only dismisses the popup; nothing is kept.
                    recordPop.dismiss();
                    break;
                case MotionEvent.ACTION_UP:
                    recordPop.dismiss();
                    float x = event.getX();
                    float y = event.getY();
                    // Release coordinates are relative to addVoice. Lifting the finger outside its
                    // bounds discards the recording and shows a hint to hold the button.
                    if (x < 0 || x > addVoice.getWidth() || y < 0 || y > addVoice.getHeight()) {
                        Toast.makeText(context, "请按住后录音", Toast.LENGTH_SHORT).show();
                    } else {
                        // Recordings whose RecordPop time is under 4000 are rejected as too short;
                        // longer ones open PlayPop to preview the file.
                        if (recordPop.time < 4000) {
                            Toast.makeText(context, "时间太短了", Toast.LENGTH_SHORT).show();
                        } else {
                            playPop = new PlayPop(context, playdo);
                            playPop.voiceFile = recordPop.voiceFile;
                            playPop.showAtLocation(LinearLayout, Gravity.CENTER, 0, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, so this view keeps receiving the matching UP or
            // CANCEL event.
            return true;
        }
    };

    /**
     * Called by PlayPop when the preview is accepted. It shows the play label, Base64-encodes the
     * clip and uploads it. task.path lets SoundTask rename the local file once the server URL is
     * known.
     */
    PlayPop.PostDo playdo = new PlayPop.PostDo() {
        @Override
        public void wannaDo() {
            playVoice.setVisibility(View.VISIBLE);
            voiceBytes = playPop.getVoice();
            String soundString = Base64.encodeBytes(voiceBytes);
            MyApplication application = (MyApplication) getApplicationContext();
            UserVo uservo = application.getUserUtil().getUserVo();
            SoundTask task = new SoundTask(context, true);
            task.path = playPop.voiceFile;
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("userId", String.valueOf(uservo.userId)));
            list.add(new BasicNameValuePair("sound", soundString));
            String url = "http://203.0.113.10:83/service/Resource/UploadSound.svc";
            task.execute(url, list);
        }
    };

    /**
     * 上送录音
     * SoundTask
     */
    class SoundTask extends HttpTask {
        //录音路径，上传成功后重命名文件
        public String path;

        public SoundTask(Context context, Boolean b) {
            super(context, b);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The three tasks share one pattern: a null or empty result toasts 系统错误, "-9" toasts
            // 网络不可用, and anything else goes to a parser.
            if (result != null && result.length() > 0) {
                if ("-9".equals(result)) {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
                } else {
                    ResourceParser parser = new ResourceParser();
                    try {
                        // A parse result of 1 means success, and the URL is parser.http +
                        // parser.file. Renaming the file to the MD5 of voiceUrl lets the publish
                        // step find it from the URL. Any other parse result leaves voiceUrl null
                        // with no toast.
                        if (parser.parse(result) == 1) {
                            voiceUrl = parser.http + parser.file;
                            try {
                                String newPath = MyApplication.SDCARD_VOICE_PATH + MD5Utils.encrypt(voiceUrl.getBytes())
                                        + ".mp3";
                                File file = new File(path);
                                if (file.exists()) {
                                    // renameTo's boolean result is not checked. If the rename does
                                    // not happen, the publish step cannot open the file and sends
                                    // a sound_length of 0.
                                    file.renameTo(new File(newPath));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上送图片
     * ImageTask
     */
    class ImageTask extends HttpTask {
        public ImageTask(Context context, Boolean b) {
            super(context, b);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() > 0) {
                if ("-9".equals(result)) {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
                } else {
                    ResourceParser parser = new ResourceParser();
                    try {
                        // Each success appends one URL, so the list order follows the order in
                        // which uploads complete.
                        if (parser.parse(result) == 1) {
                            String imageUrl = parser.http + parser.file;
                            if (pictureUrls == null) {
                                pictureUrls = new ArrayList<String>();
                            }
                            pictureUrls.add(imageUrl);
                        } else {
                            Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 发布作业
     * PostHomeWorkTask
     */
    class PostHomeWorkTask extends HttpTask {

        public PostHomeWorkTask(Context context, Boolean b) {
            super(context, b);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() > 0) {
                if ("-9".equals(result)) {
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
                } else {
                    InsertResultParser parser = new InsertResultParser();
                    try {
                        // An id above 0 means the server created the homework; anything else
                        // toasts 系统错误 and keeps the screen open.
                        parser.parse(result);
                        int id = parser.id;
                        if (id > 0) {
                            if (homework != null) {
                                homework.hw_id = id;
                                // The stored creation time is the device clock when the response
                                // arrives, not a server value.
                                homework.create_date = new DateUtils(new Date()).getString("yyyy-MM-dd HH:mm:ss");
                                MyApplication.getInstance_2().getHomeWorkDao().insert(homework);
                            }
                            // Result code 1 tells the launching activity that a homework was
                            // published.
                            setResult(1);
                            finish();
                        } else {
                            Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 班级列表
    class FwAdapter extends BaseAdapter {

        private List<PopVo> viewDataList = new ArrayList<PopVo>();
        /**
         * Keyed by row position; a key that is present means the row is checked. Positions index
         * into viewDataList, so setList and clearData empty both maps together.
         */
        private Map<Integer, Boolean> viewCheckMap = new HashMap<Integer, Boolean>();

        @Override
        public int getCount() {
            return viewDataList.size();
        }

        @Override
        public PopVo getItem(int position) {
            return viewDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through the ViewHolder tag and show only the title.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_tv_choice, null);
                holder.title = (TextView) convertView.findViewById(R.id.textViewpop);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PopVo vo = viewDataList.get(position);
            holder.title.setText(vo.title);
            return convertView;
        }

        public void setList(List<PopVo> pl) {
            viewDataList.clear();
            viewCheckMap.clear();
            viewDataList.addAll(pl);
            notifyDataSetChanged();
        }

        /**
         * Existing checks are kept, because appending does not move the positions of earlier rows.
         */
        public void addList(List<PopVo> pl) {
            viewDataList.addAll(pl);
            notifyDataSetChanged();
        }

        public void clearData() {
            viewDataList.clear();
            viewCheckMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Unlike the other mutators, this does not call notifyDataSetChanged, so the caller must
         * do it.
         */
        public void addData(PopVo vo) {
            viewDataList.add(vo);
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView title;
        }
    }
}
