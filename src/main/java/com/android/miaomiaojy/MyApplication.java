/*
 * Application object that wires up process-wide services once, in onCreate. It schedules alarms,
 * publishes itself through static instance fields, creates the CacheBean, installs the crash
 * handler and configures the image loader. It then builds one DAO per data area and seeds the
 * message list. The DAO getters and getInstance_2 return null until onCreate has run, so other
 * components must not use them earlier. Static fields such as setActivities and dm are shared by
 * every caller in the process.
 */
package com.android.miaomiaojy;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.android.localphotodemo.util.CheckImageLoaderConfiguration;
import com.android.miaomiaojy.model.CacheBean;
import com.commonsware.cwac.wakeful.AppListener;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.utils.AlarmUtils;
import com.utils.CrashHandler;
import com.utils.GsApplication;
import com.utils.MfConstants;
import com.utils.dao.AdviceDao;
import com.utils.dao.AppraiseDao;
import com.utils.dao.ChatClassDao;
import com.utils.dao.ChatFriendDao;
import com.utils.dao.ChatHelpDao;
import com.utils.dao.ClassInfoDao;
import com.utils.dao.CommonDao;
import com.utils.dao.ContactDao;
import com.utils.dao.DiaryDao;
import com.utils.dao.ExamDao;
import com.utils.dao.FavoriteDao;
import com.utils.dao.HealthDao;
import com.utils.dao.HomeWorkDao;
import com.utils.dao.MessageAllDao;
import com.utils.dao.NewFriendHistoryDao;
import com.utils.dao.NewsDao;
import com.utils.dao.NoticeDao;
import com.utils.dao.NoticeReturnDao;
import com.utils.dao.PollChoiceDao;
import com.utils.dao.PollDao;
import com.utils.dao.PollGroupDao;
import com.utils.dao.SoundDao;
import com.utils.dao.StdInfoGroupDao;
import com.utils.dao.SyllabusDao;
import com.utils.dao.UpsDao;
import com.utils.vo.MessageAllVo;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends GsApplication {
	public static final int UPLOAD_IMAGE_WIDTH = 400;
	public static final int UPLOAD_IMAGE_HEIGHT = 600;
	public static final long WELCOME_WAIT_TIME = 1000L;
	public static final int PAGE_COUNT = 10; // 定义一页请求的数目
	private static MyApplication instance = null;

	/**
	 * Returns the same object as getInstance_2, typed as GsApplication; it is null before onCreate
	 * assigns instance.
	 */
	public static GsApplication getInstance() {
		return getInstance_2();
	}

	/**
	 * Holds a single entry, so getDefaultAvatar always returns index 0.
	 */
	public static int[] defaultAvatars = { R.drawable.defaultphoto };

	public static int getDefaultAvatar() {
		return defaultAvatars[0];
	}

	public CacheBean getCacheBean() {
		return cacheBean;
	}

    public static MyApplication getInstance_2() {
        return instance;
    }

    /**
     * A single DisplayMetrics object is handed to every caller by reference, so whatever one
     * caller writes into it the others see.
     */
    private static DisplayMetrics dm = new DisplayMetrics();

    public static DisplayMetrics getDisplayMetrics() {
        return dm;
    }

	/**
	 * Stays null until onCreate replaces it with an empty HashSet on each application start.
	 */
	public static Set<Activity> setActivities; // 创建集合保存未关闭的activity
	private CacheBean cacheBean = null;
	public static Handler mainHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		AlarmUtils.setAlarmTime(this, 0);
		WakefulIntentService.scheduleAlarms(new AppListener(), this, false);
		// mInstance comes from GsApplication and must be set here, before initDBDataDao, because
		// every DAO constructor receives it.
		mInstance = this;
		instance = this;
		cacheBean = new CacheBean(this);
		setActivities = new HashSet<Activity>();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// 初始化新的ImageLoader
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		// Runs last, after mInstance, the cache bean and the image loader are in place.
		initDBDataDao();
	}

	private MfConstants constants;

	/**
	 * Built lazily from the inherited sharedPreferences on the first call; later calls return the
	 * same cached object.
	 */
	public MfConstants getConstants() {
		if (constants == null) {
			constants = new MfConstants(sharedPreferences);
		}
		return constants;
	}

	// DB
	private MessageAllDao messageAllDao;

	private ContactDao contactDao;

	private SyllabusDao syllabusDao;

	private NewsDao newsDao;

	private HomeWorkDao homeWorkDao;

	private NoticeDao noticeDao;

	private ChatClassDao chatClassDao;

	private ChatFriendDao chatFriendDao;

	private ChatHelpDao chatHelpDao;

	private PollGroupDao pollGroupDao;

	private PollDao pollDao;

	private PollChoiceDao pollChoiceDao;

	private FavoriteDao favoriteDao;

	// 我的班级
	private ClassInfoDao classInfoDao;

	private DiaryDao diaryDao;
	private AdviceDao adviceDao;
	private AppraiseDao appraiseDao;
	private ExamDao examDao;
	private HealthDao healthDao;
	private CommonDao commonDao;

	private NoticeReturnDao noticeReturnDao;

	private StdInfoGroupDao stdInfoGroupDao;

	private UpsDao upsDao;

	private NewFriendHistoryDao newFriendHistoryDao;
	
	private SoundDao soundDao;

	/**
	 * Each DAO getter returns the instance created in initDBDataDao, and returns null if called
	 * before onCreate.
	 */
	public MessageAllDao getMessageAllDao() {
		return messageAllDao;
	}

	public ContactDao getContactDao() {
		return contactDao;
	}

	public SyllabusDao getSyllabusDao() {
		return syllabusDao;
	}

	public NewsDao getNewsDao() {
		return newsDao;
	}

	public HomeWorkDao getHomeWorkDao() {
		return homeWorkDao;
	}

	public NoticeDao getNoticeDao() {
		return noticeDao;
	}

	public ChatClassDao getChatClassDao() {
		return chatClassDao;
	}

	public ChatFriendDao getChatFriendDao() {
		return chatFriendDao;
	}

	public ChatHelpDao getChatHelpDao() {
		return chatHelpDao;
	}

	public PollGroupDao getPollGroupDao() {
		return pollGroupDao;
	}

	public PollDao getPollDao() {
		return pollDao;
	}

	public PollChoiceDao getPollChoiceDao() {
		return pollChoiceDao;
	}

	public FavoriteDao getFavoriteDao() {
		return favoriteDao;
	}

	// 我的班级
	public ClassInfoDao getClassInfoDao() {
		return classInfoDao;
	}

	public DiaryDao getDiaryDao() {
		return diaryDao;
	}

	public AdviceDao getAdviceDao() {
		return adviceDao;
	}

	public AppraiseDao getAppraiseDao() {
		return appraiseDao;
	}

	public ExamDao getExamDao() {
		return examDao;
	}

	public HealthDao getHealthDao() {
		return healthDao;
	}

	public CommonDao getCommonDao() {
		return commonDao;
	}

	public NoticeReturnDao getNoticeReturnDao() {
		return noticeReturnDao;
	}

	public StdInfoGroupDao getStdInfoGroupDao() {
		return stdInfoGroupDao;
	}

	public UpsDao getUpsDao() {
		return upsDao;
	}

	public NewFriendHistoryDao getNewFriendHistoryDao() {
		return newFriendHistoryDao;
	}
	
	public SoundDao getSoundDao(){
		return soundDao;
		
	}

	/**
	 * Creates every DAO from mInstance, then seeds the message list with nine category rows. The
	 * rows use types 1 through 9, each with subtype -1 and tipnumber 0. This runs on every app
	 * start, so what happens to rows that already exist is up to MessageAllDao.insertOnly.
	 */
	private void initDBDataDao() {
		messageAllDao = new MessageAllDao(mInstance);
		contactDao = new ContactDao(mInstance);
		syllabusDao = new SyllabusDao(mInstance);
		newsDao = new NewsDao(mInstance);
		homeWorkDao = new HomeWorkDao(mInstance);
		noticeDao = new NoticeDao(mInstance);
		chatClassDao = new ChatClassDao(mInstance);
		chatFriendDao = new ChatFriendDao(mInstance);
		chatHelpDao = new ChatHelpDao(mInstance);
		pollGroupDao = new PollGroupDao(mInstance);
		pollDao = new PollDao(mInstance);
		pollChoiceDao = new PollChoiceDao(mInstance);
		favoriteDao = new FavoriteDao(mInstance);
		// 我的班级
		classInfoDao = new ClassInfoDao(mInstance);
		diaryDao = new DiaryDao(mInstance);
		adviceDao = new AdviceDao(mInstance);
		appraiseDao = new AppraiseDao(mInstance);
		examDao = new ExamDao(mInstance);
		healthDao = new HealthDao(mInstance);
		commonDao = new CommonDao(mInstance);
		noticeReturnDao = new NoticeReturnDao(mInstance);
		stdInfoGroupDao = new StdInfoGroupDao(mInstance);
		upsDao = new UpsDao(mInstance);
		newFriendHistoryDao = new NewFriendHistoryDao(mInstance);
		soundDao=new SoundDao(mInstance);
		// One MessageAllVo is reused for all nine inserts by overwriting its fields. This only
		// works if insertOnly reads the fields at call time rather than keeping the object.
		MessageAllVo vo = new MessageAllVo();
		vo.title = "教育信息";
		vo.tipnumber = 0;
		vo.type = 1;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "本地信息";
		vo.tipnumber = 0;
		vo.type = 2;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "教育资源";
		vo.tipnumber = 0;
		vo.type = 3;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "通知";
		vo.tipnumber = 0;
		vo.type = 4;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "作业";
		vo.tipnumber = 0;
		vo.type = 5;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "班级群";
		vo.tipnumber = 0;
		vo.type = 6;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "班级动态";
		vo.tipnumber = 0;
		vo.type = 7;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "微调查";
		vo.tipnumber = 0;
		vo.type = 8;
		vo.subtype = -1;
		messageAllDao.insertOnly(vo);
		vo.title = "苗苗客服";
		vo.tipnumber = 0;
		vo.type = 9;
		vo.subtype = -1;
		// Last seeded row, type 9; the types run 1 to 9 with no gaps in insertion order.
		messageAllDao.insertOnly(vo);
	}
}
