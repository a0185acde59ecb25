/*
 * Runs a long-lived Android service that reads framed push messages from the application's shared
 * socket on a background thread and dispatches them by operation code. run() loops until
 * stopRequest() is called and pulls each frame through read(), which takes a 33-byte header and
 * then a body of the length the header gives. Each body is decoded as UTF-8 JSON, the parsed
 * record is stored through the MyApplication DAOs, and a Bundle goes to whichever static Handler a
 * screen has registered, plus a summary to MyApplication.mainHandler. startHeartBeat() schedules a
 * timer that writes a heartbeat while a user is logged in and drops the socket after repeated
 * beats with no incoming frame. The timer thread and the reader thread share the
 * heartBeatFailTimes counter: the timer raises it and every received frame resets it. A login
 * response naming a different account than the saved one triggers clearData(), which wipes local
 * tables and re-seeds the message box rows that the chat cases later increment.
 */
package com.utils.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.miaomiaojy.MyApplication;
import com.android.miaomiaojy.activity.MainActivity;
import com.utils.GsApplication;
import com.utils.MSocketTask;
import com.utils.MTool;
import com.utils.Mlog;
import com.utils.dao.MessageAllDao;
import com.utils.json.GetUserInfoParser;
import com.utils.json.LoginParser;
import com.utils.json.PushParser;
import com.utils.vo.ChatClassVo;
import com.utils.vo.ChatFriendVo;
import com.utils.vo.ChatHelpVo;
import com.utils.vo.HomeWorkVo;
import com.utils.vo.MessageAllVo;
import com.utils.vo.NewsVo;
import com.utils.vo.NoticeVo;
import com.utils.vo.PollGroupVo;
import com.utils.vo.UserVo;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Implements Runnable so the service instance itself is the body of the reader thread created in
 * onCreate. The Handler fields are static so screens can register and clear them without binding
 * to the service.
 */
public class TcpService extends Service implements Runnable{
	public static final String tag = TcpService.class.getSimpleName();



	/**
	 * Heartbeat period in milliseconds: 150 * 1000 = 150000 ms, one beat every two and a half
	 * minutes.
	 */
	public static final int HEART_BEAT_INTERVAL = 150 * 1000;	

	/**
	 * The timer drops the socket only when the counter exceeds this value. Starting from 0 with no
	 * frame received, beats at 0, 150, 300 and 450 s raise it to 4, and the tick at 600 s sees 4 >
	 * 3 and clears the socket.
	 */
	public static final int HEART_BEAT_FAIL_MAX_TIMES=3;

	/**
	 * Both are created lazily by startHeartBeat and are cancelled and nulled in onDestroy, so a
	 * later startHeartBeat schedules a fresh task instead of reusing a cancelled Timer.
	 */
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;

	/**
	 * Set in onCreate to run this service's loop; the null check there keeps a second onCreate on
	 * the same instance from starting another reader.
	 */
	private Thread readThread;	

	/**
	 * Volatile because stopRequest writes it from the service's calling thread while the reader
	 * thread checks it at the top of each loop pass.
	 */
	private volatile boolean stopRequested;
	/**
	 * Captured inside run() itself, so stopRequest interrupts the thread actually executing the
	 * loop and wakes it from its 5-second sleeps.
	 */
	private Thread runThread;

	/**
	 * Compared with the state field of friend-chat and friend-request pushes. When it matches,
	 * only the system notification is skipped; the message is still stored and routed.
	 */
	public final static String OFF_LINE = "offLine";		
	/**
	 * Sender id of the friend chat currently shown. A friend push goes to friendChatHandler only
	 * when its from_user_id equals this value. Starts at -1.
	 */
	public static int friendId = -1;	
	/**
	 * Screens set and clear these handlers themselves. Each case checks for null on every push. A
	 * non-null handler receives the item id, and the main-handler badge count then becomes 0
	 * instead of 1.
	 */
	public static Handler friendChatHandler = null;
	public static Handler classChatHandler = null;
	public static Handler helpChatHandler = null;
	public static Handler localNewsHandler = null;
	public static Handler globalNewsHandler = null;
	public static Handler pollGroupHandler = null;
	public static Handler homeworkHandler = null;
	public static Handler noticeHandler = null;
	public static Handler addressHandler = null;
	public static Handler welcomeHandler = null;
	/**
	 * The heartbeat timer thread increments it after each beat, and the reader thread resets it to
	 * 0 on every received frame of any type.
	 */
	public static int heartBeatFailTimes = 0;

	/**
	 * Returns null, so the service can be started but not bound; clients reach it through the
	 * static handlers.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Mlog.d("bind");
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Mlog.d("start");
	}

	/**
	 * Returning true asks the system to call onRebind if clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Mlog.d("unbind");
		return true;
	}

	/**
	 * Starts the reader thread once per service instance. Because onStartCommand returns
	 * START_STICKY, a service recreated by the system passes through here again and gets a new
	 * reader.
	 */
	@Override
	public void onCreate() {
		Mlog.d("create");
		if(readThread == null){
			readThread = new Thread(this);
			readThread.start();
		}
		super.onCreate();
	}

	/**
	 * Clears the shared socket, cancels the heartbeat and asks the reader to stop. The outer catch
	 * makes sure super.onDestroy still runs if any step throws.
	 */
	@Override
	public void onDestroy() {
		Mlog.d("destroy");
		try {
			GsApplication application = (GsApplication)getApplicationContext();
			application.clearSocket();

			if (mTimer != null) {
				mTimer.cancel();
			}

			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			mTimerTask = null;
			mTimer = null;

			if(readThread != null){
				try{
					// Only signals the loop; the thread is not joined, so it may finish its
					// current pass after the service is gone.
					stopRequest();
				}catch(Exception e){
					e.printStackTrace();
				}
				readThread = null;
			}	

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * START_STICKY has the system recreate the service after it is killed, which reruns onCreate
	 * and restarts reading.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Mlog.d("start command");
		return START_STICKY;

	}
	/**
	 * The flag is set before the interrupt. When the interrupted sleep returns to the loop
	 * condition, the loop already sees stopRequested and exits.
	 */
	public void stopRequest(){
		stopRequested = true;
		if(runThread != null){
			runThread.interrupt();
		}
	}
	/**
	 * Each pass fetches the socket again, because clearSocket may drop it at any time from the
	 * heartbeat or from a failed read. A missing socket or an empty read waits 5 seconds, and an
	 * IOException clears the socket and retries at once. Unknown operation codes fall through the
	 * switch and are only logged.
	 */
	@Override
	public void run() {
		runThread = Thread.currentThread();
		stopRequested = false;
		Mlog.v("socket read running, stopRequested ="+stopRequested);
		while(!stopRequested){
			GsApplication application = (GsApplication) getApplicationContext();
			SocketClientHelper socket = application.getSocket(1, false);
			if(socket==null){
				try {
					// Interrupting this sleep is how stopRequest wakes the loop. The exception is
					// only logged, and the while condition then ends the loop.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			Mlog.i("socket:: read "+socket);
			SocketData sd = null;
			try {
				sd = read();
			} catch (IOException e) {
				e.printStackTrace();
				// Any read failure discards the shared socket; the next pass asks the application
				// for a socket again.
				application.clearSocket();
				continue;
			}
			if(sd == null){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// Any complete frame counts as proof the link is alive, so the heartbeat failure count
			// restarts from zero.
			heartBeatFailTimes = 0;
			// Logged in hex: friend chat logs 4, news (16) logs 10, and the login response logs
			// 10000002.
			Mlog.i("received code: "+Integer.toHexString(sd.getOperCode()));
			switch (sd.getOperCode()) {
			// Friend chat. The frame is handed back to MSocketTask with the value 3 before
			// parsing, so that call goes out even if the JSON later fails to parse.
			case 4:// 好友聊天

				String msg4;
				try {
					msg4 = new String(sd.getBody(),"utf-8");
					Mlog.d("聊天 socket received= "+msg4);
					MSocketTask.executeTask(this, socket, new MSocketTask.RespCallback() {
						@Override
						public void onComplate(SocketData sd,int status) {

						}
					}, new Serializable[]{3,sd});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser pushParser = new PushParser();
				try {
					int ret = pushParser.parseChatFriend(msg4);
					// Every parser here signals success with 1. Any other result, or a
					// JSONException, drops the push without storing or routing anything.
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}
				ChatFriendVo friendVo = pushParser.friendVo;

				// Pushes flagged offLine are still stored and routed below; only the system
				// notification is suppressed.
				if(!OFF_LINE.equals(pushParser.state)){
					MTool.showNotifcation(this, "您有新的聊天！",  MainActivity.class);
				}

				MyApplication.getInstance_2().getChatFriendDao().insert(friendVo);

				// Raises the per-friend message-box row (type 10, subtype the sender id) by 1 and
				// stores the latest text with the sender's name and avatar. Any exception,
				// including a NullPointerException when cuser is null, is caught so routing below
				// still runs.
				try {
					UserVo cuser = application.getUserUtil()
							.getUserFromFriendAndClassMate(
									friendVo.from_user_id);
					MyApplication
							.getInstance_2()
							.getMessageAllDao()
							.increaseTipNumber(
									10,
									friendVo.from_user_id,
									1,
									friendVo.chat_content,
									cuser.getUserName(),
									cuser.gu_avatar);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Routing happens only while the main handler exists. The open chat screen is told
				// only when it shows this sender, and the main badge increment is then 0. For
				// example, a push from user 12 while friendId is 12 sends PUSH_CHAT_ID to the chat
				// screen and PUSH_MESSAGE_NUMBER 0 to the main handler.
				if (MyApplication.mainHandler != null) {
					boolean needNotify = true;
					if (friendChatHandler != null&&friendId==friendVo.from_user_id){
						needNotify = false;
						Bundle b = new Bundle();
						b.putInt("PUSH_CHAT_ID", friendVo.chat_id);
						Message m = friendChatHandler.obtainMessage();
						m.setData(b);
						friendChatHandler.sendMessage(m);
					}
					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 4);
						b.putInt("PUSH_SUB_TYPE", friendVo.from_user_id);

						// Type 1 carries text, types 2 and 3 get fixed voice and image
						// placeholders, and any other type leaves PUSH_MESSAGE unset.
						if (friendVo.chat_content_type == 1) {
							b.putString("PUSH_MESSAGE", friendVo.chat_content);
						} else if (friendVo.chat_content_type == 2) {
							b.putString("PUSH_MESSAGE", "[语音]");
						} else if (friendVo.chat_content_type == 3) {
							b.putString("PUSH_MESSAGE", "[图片]");
						}

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);
						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;			
			// Friend request. It is handed back like a chat, and then the address screen gets only
			// the push type so it can reload. Nothing is stored here.
			case 32:// 好友请求
				String requestMsg;
				try {
					requestMsg = new String(sd.getBody(),"utf-8");
					Mlog.d("加好友 socket received= "+requestMsg);
					MSocketTask.executeTask(this, socket, new MSocketTask.RespCallback() {
						@Override
						public void onComplate(SocketData sd,int status) {

						}
					}, new Serializable[]{3,sd});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}


				PushParser requestParser = new PushParser();
				try {
					int ret = requestParser.parseFriendRequest(requestMsg);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}				

				PushParser.FriendRequestVo userVo = requestParser.requestVo;

				if(userVo!=null){
					if(!OFF_LINE.equals(requestParser.state)){
						MTool.showNotifcation(this, "有新的朋友请求您加为好友",  MainActivity.class);
					}
					
					if(addressHandler!=null){
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 32);
						Message m = addressHandler.obtainMessage();
						m.setData(b);
						addressHandler.sendMessage(m);
					}
				}
				break;	
				
			// Friend approval. The body is a user record that is stored as a contact and added to
			// the in-memory friend list, and its new-friend history row is set to state 4.
			case 33:// 好友审批通过
				String approvedMsg;
				try {
					approvedMsg = new String(sd.getBody(),"utf-8");
					Mlog.d("好友审批 socket received= "+approvedMsg);
					MSocketTask.executeTask(this, socket, new MSocketTask.RespCallback() {
						@Override
						public void onComplate(SocketData sd,int status) {

						}
					}, new Serializable[]{3,sd});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				GetUserInfoParser approvedParser = new GetUserInfoParser();
				try {
					int ret = approvedParser.parse(approvedMsg);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}

				UserVo approvedUser = approvedParser.userVo;					
				MyApplication.getInstance_2().getContactDao().insert(approvedUser, -1);
				application.getUserUtil().addFriend(approvedUser);

				if(approvedUser!=null){
					if(addressHandler!=null){
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 33);
						b.putInt("USER_ID", approvedUser.userId);
						Message m = addressHandler.obtainMessage();
						m.setData(b);
						addressHandler.sendMessage(m);
					}
					MyApplication.getInstance_2().getNewFriendHistoryDao().update(approvedUser.userId, 4);
				}
				break;
			
			// Refusal. The body is the bare decimal user id rather than JSON, so a body of 57 sets
			// the history row for user 57 to state 5.
			case 34:// 好友审批未通过
				String refusedMsg;
				try {
					refusedMsg = new String(sd.getBody(),"utf-8");
					Mlog.d("好友审批未通过 socket received= "+refusedMsg);
					MSocketTask.executeTask(this, socket, new MSocketTask.RespCallback() {
						@Override
						public void onComplate(SocketData sd, int status) {

						}
					}, new Serializable[]{3, sd});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}
				
				String userId = refusedMsg;
				
				MyApplication.getInstance_2().getNewFriendHistoryDao().update(Integer.parseInt(userId), 5);
				
				break;

			// Class chat. All classes share one message-box row, type 6 with subtype -1, which is
			// the same row clearData seeds with the class-group title.
			case 5:// 班级聊天
				String msg5;
				try {
					msg5 = new String(sd.getBody(),"utf-8");
					Mlog.d("班级聊天 socket received= "+msg5);
					MSocketTask.executeTask(this, socket, new MSocketTask.RespCallback() {
						@Override
						public void onComplate(SocketData sd, int status) {

						}
					}, new Serializable[]{3, sd});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser classChatParser = new PushParser();
				try {
					int ret = classChatParser.parseChatClass(msg5);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}
				ChatClassVo classVo = classChatParser.classVo;

				MyApplication.getInstance_2().getChatClassDao().insert(classVo);

				try {
					String classMessageChatContent = "";
					if (classVo.chat_content_type == 1) {
						classMessageChatContent = classVo.chat_content;
					} else if (classVo.chat_content_type == 2) {
						classMessageChatContent = "[语音]";
					} else if (classVo.chat_content_type == 3) {
						classMessageChatContent = "[图片]";
					}
					MyApplication.getInstance_2().getMessageAllDao()
							.increaseTipNumber(6, -1, 1,
									classMessageChatContent, "班级群", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (MyApplication.mainHandler != null) {						
					boolean needNotify = true;
					// Unlike friend chat, any registered class chat screen receives the push, with
					// no check of which class it shows.
					if (classChatHandler != null){
						needNotify = false;
						Bundle b = new Bundle();
						b.putInt("PUSH_CHAT_ID", classVo.chat_id);
						Message m = classChatHandler.obtainMessage();
						m.setData(b);
						classChatHandler.sendMessage(m);
					}

					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 5);

						if (classVo.chat_content_type == 1) {
							b.putString("PUSH_MESSAGE", classVo.chat_content);
						} else if (classVo.chat_content_type == 2) {
							b.putString("PUSH_MESSAGE", "[语音]");
						} else if (classVo.chat_content_type == 3) {
							b.putString("PUSH_MESSAGE", "[图片]");
						}

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);
						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;	
				
			// Assistant chat. Nothing is handed back to MSocketTask. When the main handler is
			// absent, a system notification replaces in-app routing and the case ends there.
			case 6:// 助手聊天
				String msg6;
				try {
					msg6 = new String(sd.getBody(),"utf-8");
					Mlog.d("助手 socket received= "+msg6);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser helpChatParser = new PushParser();
				try {
					int ret = helpChatParser.parseChatHelp(msg6);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}
				ChatHelpVo helpVo = helpChatParser.helpVo;

				MyApplication.getInstance_2().getChatHelpDao().insert(helpVo);

				if (MyApplication.mainHandler == null) {
					NotificationUtil notificationUtil = new NotificationUtil();
					// Types 2 and 3 map to the voice and image placeholders; every other type
					// shows the raw content.
					notificationUtil.showNotification(this, "苗苗客服", helpVo.chat_content_type == 2 ? "[语音]"
							: helpVo.chat_content_type == 3 ? "[图片]" : helpVo.chat_content, 1, 3, -1);

					break;
				}
				boolean helpNeedNotify = true;
				if (helpChatHandler != null){
					helpNeedNotify = false;
					Bundle b = new Bundle();
					b.putInt("PUSH_CHAT_ID", helpVo.chat_id);
					Message m = helpChatHandler.obtainMessage();
					m.setData(b);
					helpChatHandler.sendMessage(m);
				}
				if (MyApplication.mainHandler != null) {
					Bundle b = new Bundle();
					b.putInt("PUSH_TYPE", 6);
					if (helpVo.chat_content_type == 1) {
						b.putString("PUSH_MESSAGE", helpVo.chat_content);
					} else if (helpVo.chat_content_type == 2) {
						b.putString("PUSH_MESSAGE", "[语音]");
					} else if (helpVo.chat_content_type == 3) {
						b.putString("PUSH_MESSAGE", "[图片]");
					}

					if (helpNeedNotify) {
						b.putInt("PUSH_MESSAGE_NUMBER", 1);
					} else {
						b.putInt("PUSH_MESSAGE_NUMBER", 0);
					}
					Message m = MyApplication.mainHandler.obtainMessage();
					m.setData(b);

					MyApplication.mainHandler.sendMessage(m);
				}
				break;
			// News. news_type 1 goes to the global handler and main-handler type 16, and news_type
			// 2 goes to the local handler and type 21. Any other news_type is stored but reaches
			// the main handler with no PUSH_TYPE and a count of 1.
			case 16:// 新闻
				String msg16;
				try {
					msg16 = new String(sd.getBody(),"utf-8");
					Mlog.d("新闻 socket received= "+msg16);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser newsParser = new PushParser();
				try {
					int ret = newsParser.parseNews(msg16);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}

				NewsVo newsVo = newsParser.newsVo;
				if (newsVo != null) {
					MyApplication.getInstance_2().getNewsDao()
							.insert(newsVo, newsVo.news_type);

					boolean needNotify = true;
					if (newsVo.news_type == 1) {

						if (globalNewsHandler != null){
							needNotify = false;
							Bundle b = new Bundle();
							b.putInt("PUSH_NEWS_ID", newsVo.news_id);
							Message m = globalNewsHandler.obtainMessage();
							m.setData(b);
							globalNewsHandler.sendMessage(m);
						}
					} else if (newsVo.news_type == 2) {

						if (localNewsHandler != null){
							needNotify = false;
							Bundle b = new Bundle();
							b.putInt("PUSH_NEWS_ID", newsVo.news_id);
							Message m = localNewsHandler.obtainMessage();
							m.setData(b);
							localNewsHandler.sendMessage(m);
						}
					}

					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						if (newsVo.news_type == 1) {
							b.putInt("PUSH_TYPE", 16);
						}
						if (newsVo.news_type == 2) {
							b.putInt("PUSH_TYPE", 21);
						}

						b.putString("PUSH_MESSAGE", newsVo.news_title);

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);
						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;

			// Homework. The system notification is shown before decoding, so it appears even when
			// parsing fails and nothing is stored.
			case 17:// 作业
				MTool.showNotifcation(this, "您有新的作业！",  MainActivity.class);
				String msg17;
				try {
					msg17 = new String(sd.getBody(),"utf-8");
					Mlog.d("作业 socket received= "+msg17);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser homeworkParser = new PushParser();
				try {
					int ret = homeworkParser.parseHomeWork(msg17);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}

				HomeWorkVo homeworkVo = homeworkParser.homeworkVo;

				if (homeworkVo != null) {
					MyApplication.getInstance_2().getHomeWorkDao()
							.insert(homeworkVo);

					boolean needNotify = true;
					if (homeworkHandler != null){
						needNotify = false;
						Bundle b = new Bundle();
						b.putInt("PUSH_HOMEWORD_ID", homeworkVo.hw_id);
						Message m = homeworkHandler.obtainMessage();
						m.setData(b);
						homeworkHandler.sendMessage(m);
					}

					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 17);
						b.putString("PUSH_MESSAGE", homeworkVo.hw_title);

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);
						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;
			// Notice. As with homework, the notification comes before parsing; the body is logged
			// to standard output instead of Mlog.
			case 18:// 通知
				MTool.showNotifcation(this, "您有新的通知！",  MainActivity.class);
				String msg18;
				try {
					msg18 = new String(sd.getBody(),"utf-8");
					System.out.println("通知 socket received= "+msg18);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser noticeParser = new PushParser();
				try {
					int ret = noticeParser.parseNotice(msg18);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}

				NoticeVo noticeVo = noticeParser.noticeVo;
				if(noticeVo!=null){
					MyApplication.getInstance_2().getNoticeDao().insert(noticeVo);

					boolean needNotify = true;
					if (noticeHandler != null){
						needNotify = false;
						Bundle b = new Bundle();
						b.putInt("PUSH_NOTICE_ID", noticeVo.nt_id);
						Message m = noticeHandler.obtainMessage();
						m.setData(b);
						noticeHandler.sendMessage(m);
					}
					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 18);
						b.putString("PUSH_MESSAGE", noticeVo.nt_title);

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);
						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;
			// Poll. There is no system notification and nothing is handed back; it is stored and
			// routed like homework, with the group id and title.
			case 19:// 投票
				String msg19;
				try {
					msg19 = new String(sd.getBody(),"utf-8");
					Mlog.d("投票 socket received= "+msg19);

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					break;
				}

				PushParser pollParser = new PushParser();
				try {
					int ret = pollParser.parsePollGroup(msg19);
					if(ret!=1)break;
				} catch (JSONException e1) {
					e1.printStackTrace();
					break;
				}

				PollGroupVo pollGroupVo = pollParser.groupVo;

				if (pollGroupVo != null) {
					MyApplication.getInstance_2().getPollGroupDao()
							.insert(pollGroupVo);

					boolean needNotify = true;
					if (pollGroupHandler != null) {
						needNotify = false;
						Bundle pollGroup = new Bundle();
						pollGroup.putInt("PUSH_GROUP_ID", pollGroupVo.pg_id);
						Message messag = pollGroupHandler.obtainMessage();
						messag.setData(pollGroup);
						pollGroupHandler.sendMessage(messag);
					}

					if (MyApplication.mainHandler != null) {
						Bundle b = new Bundle();
						b.putInt("PUSH_TYPE", 19);
						b.putString("PUSH_MESSAGE", pollGroupVo.pg_title);

						if (needNotify) {
							b.putInt("PUSH_MESSAGE_NUMBER", 1);
						} else {
							b.putInt("PUSH_MESSAGE_NUMBER", 0);
						}
						Message m = MyApplication.mainHandler
								.obtainMessage();
						m.setData(b);

						MyApplication.mainHandler.sendMessage(m);
					}
				}
				break;			
			// Login response. welcomeHandler gets LOGIN_RESULT -1 for a decoding error, -2 for
			// malformed JSON, -3 for a parse result other than 1, and the user id on success.
			case 0x10000002://登录响应
				String loginMsg;
				try {
					loginMsg = new String(sd.getBody(),"utf-8");
					Mlog.d("login socket received= "+loginMsg);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					if(welcomeHandler!=null){
						Bundle b = new Bundle();
						b.putInt("LOGIN_RESULT", -1);
						Message m = welcomeHandler.obtainMessage();
						m.setData(b);
						welcomeHandler.sendMessage(m);
					}
					break;
				}

				LoginParser loginParser = new LoginParser();
				try {
					int ret = loginParser.parse(loginMsg);
					if(ret!=1){
						if(welcomeHandler!=null){
							Bundle b = new Bundle();
							b.putInt("LOGIN_RESULT", -3);
							Message m = welcomeHandler.obtainMessage();
							m.setData(b);
							welcomeHandler.sendMessage(m);
						}
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					if(welcomeHandler!=null){
						Bundle b = new Bundle();
						b.putInt("LOGIN_RESULT", -2);
						Message m = welcomeHandler.obtainMessage();
						m.setData(b);
						welcomeHandler.sendMessage(m);
					}
					break;
				}					

				String savedName = application.getUserUtil().getSavedName();
				String newName = loginParser.userVo.loginName;
				// When a different account logs in than the one saved, local tables and shared
				// settings are wiped first. A null saved name skips the wipe. The new user and
				// classes are set only after the wipe.
				if (savedName!=null&&!savedName.equals(newName)) {
					clearData();	
					GsApplication.getInstance().clearShare(application);
				}
				application.getUserUtil().setUserVo(loginParser.userVo);
				application.getUserUtil().setClasses(loginParser.classes);
				if(welcomeHandler!=null){
					Bundle b = new Bundle();
					b.putInt("LOGIN_RESULT", loginParser.userVo.userId);
					Message m = welcomeHandler.obtainMessage();
					m.setData(b);
					welcomeHandler.sendMessage(m);
				}
				break;		
			
			}
			Mlog.v("socket read finish");
		}
	}

	/**
	 * Reads one frame: a 33-byte header handed to SocketData, then exactly as many body bytes as
	 * the header's length when that length is positive. A null socket, a null header or a header
	 * SocketData rejects yields null, which run() answers by sleeping. A body read that returns
	 * null or throws becomes an IOException, which makes run() clear the socket. A zero length
	 * returns a frame with no body set.
	 */
	public SocketData read() throws IOException{
		GsApplication application = (GsApplication) getApplicationContext();
		SocketClientHelper socket = application.getSocket(1, false);
		if(socket==null)return null;
		byte[] data = socket.read(32+1);
		if(data==null)return null;
		SocketData sd = null;
		try {			
			sd = new SocketData(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		int len = sd.getLength();	
		if(len>0){
			try {
				data = socket.read(len);
				if(data==null)throw new IOException("body read failed");
			} catch (Exception e) {
				e.printStackTrace();
				// Non-IO failures are rewrapped so callers handle a single exception type.
				if(e instanceof IOException)throw (IOException)e;
				throw new IOException(e.toString());
			}
			sd.setBody(data);
		}
		return sd;
	}	

	/**
	 * The null checks keep repeated calls to one timer and one task. Timer(true) makes it a daemon
	 * thread, so it does not keep the process alive.
	 */
	public void startHeartBeat() {
		if (mTimer == null) {
			mTimer = new Timer(true);
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					GsApplication application = (GsApplication) getApplicationContext();
					SocketClientHelper socket = application.getSocket(1, false);
					if (socket != null) {
						// Once the count exceeds the limit, the socket is cleared and this tick
						// sends nothing. Only run() resets the counter, when a frame arrives.
						if(heartBeatFailTimes>HEART_BEAT_FAIL_MAX_TIMES){
							application.clearSocket();	
							Mlog.i("socket disconnected");
							return;
						}
						String userName = application.getUserUtil().getLoginUserName();
						String userPwd = application.getUserUtil().getLoginPassword();
						// Beats go out only when a login name and password are stored. The skip
						// returns before the increment, so logged-out time never counts toward the
						// limit.
						if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(userPwd)) {
							
						}else{
							Mlog.i(" user has not logined.");
							return;
						}
						Mlog.i("socket:: startHeartBeat "+socket);
						try {
							// Writes operation 1 with no body.
							socket.write(1, null);
						} catch (IOException e) {							
							e.printStackTrace();
							application.clearSocket();
						}
						// Incremented even when the write failed, so a failed write also moves the
						// socket toward the limit.
						++heartBeatFailTimes;
					}
				}
			};
			// The first beat runs immediately (delay 0), then each later beat follows 150000 ms
			// after the previous one starts, as Timer.schedule uses fixed-delay timing.
			mTimer.schedule(mTimerTask, 0, HEART_BEAT_INTERVAL);
		}
	}	
	
	/**
	 * Empties every local table through the MyApplication DAOs, then rebuilds the message box as
	 * nine summary rows with types 1 to 9, subtype -1 and tip number 0. Class chat later
	 * increments the type 6 row. One MessageAllVo is reused, with every field reassigned before
	 * each insert. Per-friend chat rows are then deleted and recorded votes cleared. The method is
	 * static, so it can be called without a service instance.
	 */
	public static void clearData() {
		MyApplication.getInstance_2().getContactDao().clearData();
		MyApplication.getInstance_2().getSyllabusDao().clearData();
		MyApplication.getInstance_2().getNewsDao().clearData();
		MyApplication.getInstance_2().getHomeWorkDao().clearData();
		MyApplication.getInstance_2().getNoticeDao().clearData();
		
		MyApplication.getInstance_2().getChatClassDao().clearData();
		MyApplication.getInstance_2().getChatFriendDao().clearData();
		MyApplication.getInstance_2().getChatHelpDao().clearData();		
		
		MyApplication.getInstance_2().getPollGroupDao().clearData();
		MyApplication.getInstance_2().getPollDao().clearData();
		MyApplication.getInstance_2().getPollChoiceDao().clearData();
		MyApplication.getInstance_2().getFavoriteDao().clearData();
		
		MyApplication.getInstance_2().getClassInfoDao().clearData();
		MyApplication.getInstance_2().getDiaryDao().clearData();
		MyApplication.getInstance_2().getAdviceDao().clearData();
		MyApplication.getInstance_2().getAppraiseDao().clearData();
		MyApplication.getInstance_2().getExamDao().clearData();
		MyApplication.getInstance_2().getHealthDao().clearData();
		MyApplication.getInstance_2().getCommonDao().clearData();
		
		MyApplication.getInstance_2().getNoticeReturnDao().clearData();
		MyApplication.getInstance_2().getStdInfoGroupDao().clearData();
		
		MyApplication.getInstance_2().getUpsDao().clearData();
		
		MyApplication.getInstance_2().getNewFriendHistoryDao().clearData();
		
		MessageAllDao messageAllDao = MyApplication.getInstance_2().getMessageAllDao();		
		messageAllDao.clearData();
		MessageAllVo messageAllVo = new MessageAllVo();
		messageAllVo.title = "教育信息";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 1;
		messageAllVo.subtype = -1;
		messageAllDao.insert(messageAllVo);
		messageAllVo.title = "本地信息";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 2;
		messageAllVo.subtype = -1;
		messageAllDao.insert(messageAllVo);
		messageAllVo.title = "教育资源";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 3;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "通知";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 4;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "作业";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 5;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "班级群";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 6;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "班级动态";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 7;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "微调查";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 8;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		messageAllVo.title = "苗苗客服";
		messageAllVo.tipnumber = 0;
		messageAllVo.type = 9;
		messageAllVo.subtype = -1;
		messageAllDao.insertOnly(messageAllVo);
		
		
		//消息盒子
		messageAllDao.deleteFriendChats();//删除好友聊天消息
		
		// The cast requires the running application object to be a MyApplication.
		MyApplication application = (MyApplication)GsApplication.getInstance();
		application.getConstants().clearVoted();
	}

	/**
	 * Set by acquireWakeLock and nulled by releaseWakeLock; null means no lock is held.
	 */
	PowerManager.WakeLock wakeLock = null;
	/**
	 * 获取设备电源锁，保持CPU运行
	 */
	private void acquireWakeLock() {
		// The null check makes repeated calls acquire only once. PARTIAL_WAKE_LOCK keeps the CPU
		// on while the screen may turn off.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * 释放设备电源锁
	 */
	private void releaseWakeLock() {
		// Releasing nulls the field, so the next acquireWakeLock creates and acquires a new lock.
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
