/*
 * Caches the signed-in user's profile, class list, friends and classmates in memory. The profile,
 * classes, login state and device token are backed by SharedPreferences keys, while friends and
 * classmates come from the contact DAO reached through MyApplication. Each getter loads lazily on
 * its first call and keeps the result in a field until a setter replaces it. Classmates are held
 * per class, keyed by classId, and that map can only be filled once getClasses yields a list. The
 * userId maps mapFriends and mapClassMates are built from the lists on demand; setFriends and the
 * setClassMates methods set them to null so the next lookup rebuilds them.
 */
package com.utils;

import android.content.SharedPreferences;

import com.android.miaomiaojy.MyApplication;
import com.utils.vo.ClassVo;
import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * 保存当前用户的信息、班级、好友和同学列表, 数据持久化在 SharedPreferences 中.
 * 好友和同学另外按用户 id 建立 map, 以便快速查找.
 */
public class UserUtil {
	/**
	 * Filled once from the contact DAO; addFriend appends to this list, and setFriends clears and
	 * refills the same list object.
	 */
	private List<UserVo> 				friends;
	private List<ClassVo> 				classes;
	/**
	 * Classmates grouped by classId; null until first loaded, after which getClassMate reads only
	 * this cache.
	 */
	private Map<Integer, List<UserVo>> 	classMates;
	/**
	 * Indexes by userId over friends and over all classmates; a later entry with the same userId
	 * overwrites an earlier one.
	 */
	private Map<Integer, UserVo> 		mapFriends, mapClassMates;
	private SharedPreferences 			sharedPreferences;
	private UserVo 	userVo;
	private String 	deviceToken;
	private int 	isLogin;
	private String 	loginUserName;
	private String 	loginPassword;
	/**
	 * Comma-joined ids of every class in classes, in list order, and empty until classes are
	 * parsed or set; classes with classId 3 and 7 give "3,7".
	 */
	public String 	myClassId   = "";
    public String 	mySchoolId  = "";
    public String 	myCountyId  = "";
    public String 	myCityId    = "";
    public String 	myProvinceId= "";
    		
	/**
	 * Reads the persisted device token, and on first run generates one with RandomGUID and commits
	 * it, so the same token is returned across launches.
	 */
	public UserUtil(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		deviceToken = sharedPreferences.getString(
				"DEVICE_TOKEN", null);
		if (deviceToken == null) {
			RandomGUID myGUID = new RandomGUID();
			deviceToken = myGUID.toString();
			SharedPreferences.Editor edt = sharedPreferences.edit();
			edt.putString("DEVICE_TOKEN", deviceToken);
			edt.commit();
		}
	}

	/**
	 * Returns the cached user, or rebuilds it from preferences; a stored USER_ID of 0, which is
	 * also the default when nothing was saved, means no user and returns null without caching
	 * anything.
	 */
	public UserVo getUserVo() {
		if (userVo == null) {
			int userId = sharedPreferences.getInt("USER_ID", 0);
			if (userId == 0) {
				return null;
			} else {
				userVo = new UserVo();
				userVo.userId = userId;
				userVo.setUserName(sharedPreferences.getString(
						"USER_NAME", ""));
				userVo.loginName = sharedPreferences.getString(
						"LOGIN_NAME", "");
				userVo.gu_avatar = sharedPreferences.getString(
						"AVATAR", "");
				userVo.userTel = sharedPreferences.getString(
						"USERTEL", "");
				
				userVo.gu_type = sharedPreferences.getInt(
						"USER_TYPE", 0);
				userVo.gu_blood_type = sharedPreferences.getInt(
						"BLOOD_TYPE", 0);
				userVo.gu_can_search = sharedPreferences.getInt(
						"CAN_SEARCH", 0);
				userVo.gu_gender = sharedPreferences.getInt(
						"GENDER", 0);
			}
		}
		return userVo;
	}

	/**
	 * Replaces the cached user and writes each profile field under the same keys getUserVo reads
	 * back.
	 */
	public void setUserVo(UserVo uservo) {
		userVo = uservo;
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putInt("USER_ID", userVo.userId);
		edt.putString("USER_NAME", userVo.getUserName());
		edt.putString("LOGIN_NAME", userVo.loginName);
		edt.putString("AVATAR", userVo.gu_avatar);
		edt.putString("USERTEL", userVo.userTel);
		
		edt.putInt("USER_TYPE", userVo.gu_type);
		edt.putInt("BLOOD_TYPE", userVo.gu_blood_type);
		edt.putInt("CAN_SEARCH", userVo.gu_can_search);
		edt.putInt("GENDER", userVo.gu_gender);
		edt.commit();
	}
	/**
	 * Writes the fields of the already cached userVo, for use after editing it in place; userVo
	 * must have been set or loaded first.
	 */
	public void saveUserVo(){
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putInt("USER_ID", userVo.userId);
		edt.putString("USER_NAME", userVo.getUserName());
		edt.putString("LOGIN_NAME", userVo.loginName);
		edt.putString("AVATAR", userVo.gu_avatar);
		edt.putString("USERTEL", userVo.userTel);
		
		edt.putInt("USER_TYPE", userVo.gu_type);
		edt.putInt("BLOOD_TYPE", userVo.gu_blood_type);
		edt.putInt("CAN_SEARCH", userVo.gu_can_search);
		edt.putInt("GENDER", userVo.gu_gender);
		edt.commit();
	}

	/**
	 * Parses CLASS_INFO, passing each '@'-separated segment to the ClassVo string constructor, and
	 * returns null if the key was never written. The list is cached, so the id strings are derived
	 * only on the first parse.
	 */
	public List<ClassVo> getClasses() {
		if (classes == null) {
			String classInfo = sharedPreferences.getString("CLASS_INFO", null);
			System.out.println("1111"+classInfo);
			if (classInfo == null) {
				return null;
			} else {
				classes = new ArrayList<ClassVo>();
				String[] classStrings = classInfo.split("@");
				for (String classString : classStrings) {
					ClassVo vo = new ClassVo(classString);
					classes.add(vo);
				}
				// Reset before joining so a fresh parse does not append to earlier values.
				myClassId   = "";
                mySchoolId  = "";
                myCountyId  = "";
                myCityId    = "";
                myProvinceId= "";
				for (ClassVo myclass : classes) {
                    // A comma precedes every id but the first: ids 3 then 7 build "3" and then
                    // "3,7".
                    if (myClassId.length()>0) {myClassId+=",";}
                    myClassId+=myclass.classId;
                    if (mySchoolId.length()>0) {mySchoolId+=",";}
                    mySchoolId+=myclass.schoolId;
                    if (myCountyId.length()>0) {myCountyId+=",";}
                    myCountyId+=myclass.countyId;
                    if (myCityId.length()>0) {myCityId+=",";}
                    myCityId+=myclass.cityId;
                    if (myProvinceId.length()>0) {myProvinceId+=",";}
                    myProvinceId+=myclass.provinceId;
                }			
			}
		}
		return classes;
	}

	/**
	 * Ignores null or empty input, leaving the earlier classes and id strings in place. Otherwise
	 * it caches the list, rebuilds the id strings and stores each class's getInfo() followed by
	 * '@' under CLASS_INFO.
	 */
	public void setClasses(List<ClassVo> myclasses) {
		if (myclasses == null || myclasses.size() <= 0) {
			return;
		} else {
			this.classes = myclasses;
            StringBuilder classString =new StringBuilder();
            myClassId   = "";
            mySchoolId  = "";
            myCountyId  = "";
            myCityId    = "";
            myProvinceId= "";
			for (ClassVo myclass : myclasses) {
				classString.append(myclass.getInfo()).append("@");
                if (myClassId.length()>0) {myClassId+=",";}
                myClassId+=myclass.classId;
                if (mySchoolId.length()>0) {mySchoolId+=",";}
                mySchoolId+=myclass.schoolId;
                if (myCountyId.length()>0) {myCountyId+=",";}
                myCountyId+=myclass.countyId;
                if (myCityId.length()>0) {myCityId+=",";}
                myCityId+=myclass.cityId;
                if (myProvinceId.length()>0) {myProvinceId+=",";}
                myProvinceId+=myclass.provinceId;
                
			}
			if (classString.length() > 0) {
				classString.substring(0, classString.length() - 1);
			}
			SharedPreferences.Editor edt = sharedPreferences.edit();
			// Each entry ends in '@', and String.split in getClasses drops trailing empty strings,
			// so two classes still parse back as two segments.
			edt.putString("CLASS_INFO", classString.toString());
			edt.commit();
		}
	}

	/**
	 * Falls back to the preference when the field is null; the constructor normally sets it
	 * already.
	 */
	public String getdeviceToken() {
		if (deviceToken == null) {
			deviceToken = sharedPreferences.getString(
					"DEVICE_TOKEN", null);
		}
		return deviceToken;
	}

	/**
	 * Returns the "Logined" preference, which defaults to -1 when it was never written.
	 */
	public int isLogin() {
		if (isLogin != -1 || isLogin != 1) {
			isLogin = sharedPreferences.getInt("Logined", -1);
		}
		return isLogin;
	}

	/**
	 * Caches the value and persists it so isLogin returns it after a restart.
	 */
	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putInt("Logined", isLogin);
		edt.commit();
	}
	
	
	/**
	 * Looks the id up among friends first and only on a miss among classmates, building each id
	 * map from its list the first time it is needed. Returns null if neither contains the id.
	 */
	public UserVo getUserFromFriendAndClassMate(int userId) {
		if (mapFriends == null) {
			mapFriends = new HashMap<Integer, UserVo>();
			List<UserVo> list = getFriends();
			if (list != null) {
				for (UserVo vo : list) {
					mapFriends.put(vo.userId, vo);
				}
			}
		}
		UserVo user = mapFriends.get(userId);
		if (user == null) {
			if (mapClassMates == null) {
				System.out.println("没有同学数据了-重新加载");
				mapClassMates = new HashMap<Integer, UserVo>();
				List<UserVo> list = getClassMate();
				if (list != null) {
					for (UserVo vo : list) {
						mapClassMates.put(vo.userId, vo);
					}
				}
			}
			user = mapClassMates.get(userId);
			if (user == null) {
				System.out.println("没有找到这个同学数据. userid= "+userId);
			}
		}
		return user;
	}

	/**
	 * Unlike getUserFromFriendAndClassMate, this also refills a map that exists but is empty, so
	 * with no friends the map is rebuilt from getFriends on every call.
	 */
	public UserVo getUserFromFriend(int userId) {
		if (mapFriends == null) {
			mapFriends = new HashMap<Integer, UserVo>();
		}
		if (mapFriends.size() <= 0) {

			List<UserVo> list = getFriends();
			if (list != null) {
				for (UserVo vo : list) {
					mapFriends.put(vo.userId, vo);
				}
			}

		}
		UserVo user = mapFriends.get(userId);
		if (user == null) {
			System.out.println("没有找到这个同学数据");
		}
		return user;
	}

	/**
	 * Builds the classmate id map once from getClassMate and returns null for unknown ids.
	 */
	public UserVo getUserFromClassMate(int userId) {
		if (mapClassMates == null) {
			mapClassMates = new HashMap<Integer, UserVo>();
			List<UserVo> list = getClassMate();
			if (list != null) {
				for (UserVo vo : list) {
					mapClassMates.put(vo.userId, vo);
				}
			}
		}
		UserVo user = mapClassMates.get(userId);
		if (user == null) {
			System.out.println("没有找到这个同学数据");
		}
		return user;
	}

	/**
	 * Loads friends from the contact DAO once and casts each DataItem to UserVo; any item that is
	 * not a UserVo makes the cast throw ClassCastException.
	 */
	public List<UserVo> getFriends() {
		if (friends == null) {
			List<DataItem> _friends = MyApplication.getInstance_2().getContactDao()
					.getFriends();
			friends = new ArrayList<UserVo>();
			for (DataItem _item : _friends) {
				UserVo item = (UserVo) _item;
				friends.add(item);
			}
		}
		return friends;
	}

	/**
	 * Queries the DAO on every call, bypassing the cached friends list, and returns the first
	 * friend whose userId matches, or null.
	 */
	public UserVo selectFriend(int userid) {
		List<DataItem> _friends = MyApplication.getInstance_2().getContactDao()
				.getFriends();
		UserVo item = null;
		for (DataItem _item : _friends) {
			item = (UserVo) _item;
			if (item != null && userid == item.userId) {
				return item;
			} else {
				item = null;
			}
		}
		return item;
	}
	
	/**
	 * Makes sure both the friend list and its id map exist before adding, so the new friend is
	 * seen by getFriends and by the id lookups. If the userId is already present, its map entry is
	 * replaced but the list holds it twice.
	 */
	public void addFriend(UserVo vo) {
		if (friends == null) {
			List<DataItem> _friends = MyApplication.getInstance_2().getContactDao()
					.getFriends();
			friends = new ArrayList<UserVo>();
			for (DataItem _item : _friends) {
				UserVo item = (UserVo) _item;
				friends.add(item);
			}
		}
		if (mapFriends == null) {
			mapFriends = new HashMap<Integer, UserVo>();
			List<UserVo> list = getFriends();
			if (list != null) {
				for (UserVo item : list) {
					mapFriends.put(item.userId, item);
				}
			}
		}
		mapFriends.put(vo.userId, vo);
		friends.add(vo);
	}

	/**
	 * Clears the cached list in place, so a list returned earlier by getFriends shows the new
	 * contents, and drops the id map so the next lookup rebuilds it.
	 */
	public void setFriends(List<DataItem> _friends) {
		mapFriends = null;
		if (friends == null) {
			friends = new ArrayList<UserVo>();
		} else {
			friends.clear();
		}
		for (DataItem _item : _friends) {
			UserVo item = (UserVo) _item;
			friends.add(item);
		}
	}

	/**
	 * Merges all classmates into a new list, or returns an empty list when no classes are stored.
	 * The per-class DAO query runs only while classMates is still null, and the merge follows
	 * HashMap key order, not class order.
	 */
	public List<UserVo> getClassMate() {
		List<UserVo> results = new ArrayList<UserVo>();
		if (classMates == null) {
			List<ClassVo> _classes = getClasses();
			if (_classes == null) {
				return results;
			}
			classMates = new HashMap<Integer, List<UserVo>>();
			for (ClassVo vo : _classes) {
				List<DataItem> _classmates = MyApplication.getInstance_2()
						.getContactDao().getFriendsByClass(vo.classId);
				List<UserVo> classmates = new ArrayList<UserVo>();
				for (DataItem _item : _classmates) {
					UserVo item = (UserVo) _item;
					classmates.add(item);
				}
				classMates.put(vo.classId, classmates);
			}
		}

		Set<Integer> keys = classMates.keySet();
		if (keys == null) {
			return null;
		} else {
			for (int key : keys) {
				List<UserVo> mates = classMates.get(key);
				if (mates != null) {
					results.addAll(mates);
				}
			}
		}
		return results;
	}

	/**
	 * Returns the cached list for one class, or null when no classes are stored or the classId has
	 * no entry; it shares the same one-time load as getClassMate().
	 */
	public List<UserVo> getClassMate(int classId) {
		if (classMates == null) {
			List<ClassVo> _classes = getClasses();
			if (_classes == null) {
				return null;
			}
			classMates = new HashMap<Integer, List<UserVo>>();
			for (ClassVo vo : _classes) {
				List<DataItem> _classmates = MyApplication.getInstance_2()
						.getContactDao().getFriendsByClass(vo.classId);
				List<UserVo> classmates = new ArrayList<UserVo>();
				for (DataItem _item : _classmates) {
					UserVo item = (UserVo) _item;
					classmates.add(item);
				}
				classMates.put(vo.classId, classmates);
			}
		}
		return classMates.get(classId);
	}

	/**
	 * Replaces one class's members, reusing that class's existing list object when there is one,
	 * and drops the classmate id map.
	 */
	public void setClassMates(int classId, List<DataItem> _classmates) {
		mapClassMates = null;
		if (classMates == null) {
			classMates = new HashMap<Integer, List<UserVo>>();
		}
		List<UserVo> classmates = classMates.get(classId);

		if (classmates == null) {
			classmates = new ArrayList<UserVo>();
		} else {
			classmates.clear();
		}

		for (DataItem _item : _classmates) {
			UserVo item = (UserVo) _item;
			classmates.add(item);
		}
		classMates.put(classId, classmates);
	}

	/**
	 * Empties each class's list but keeps its key, then regroups the given items by their own
	 * classId. A class absent from the input is left with an empty list rather than removed.
	 */
	public void setClassMates(List<DataItem> _classmates) {
		mapClassMates = null;
		if (classMates == null) {
			classMates = new HashMap<Integer, List<UserVo>>();
		} else {
			Set<Integer> keys = classMates.keySet();
			for (int key : keys) {
				List<UserVo> classmates = classMates.get(key);
				classmates.clear();
			}
		}
		for (DataItem _item : _classmates) {
			UserVo item = (UserVo) _item;
			List<UserVo> classmates = classMates.get(item.classId);
			if (classmates == null) {
				classmates = new ArrayList<UserVo>();
				classMates.put(item.classId, classmates);
			}
			classmates.add(item);
		}
	}

	/**
	 * getClasses is called to load the list, so the loop can then read the classes field directly.
	 */
	public ClassVo getClassById(int classId) {
		if (getClasses() == null) {
			return null;
		}
		for (ClassVo vo : classes) {
			if (vo.classId == classId) {
				return vo;
			}
		}
		return null;
	}
	
	/**
	 * Cached after the first read; an unsaved name comes back as an empty string.
	 */
	public String getLoginUserName(){
		if(loginUserName==null){
			loginUserName= sharedPreferences.getString("LOGIN_USER_NAME", "");
		}
		return loginUserName;
	}
	
	public void setLoginUserName(String name){
		this.loginUserName = name;
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("LOGIN_USER_NAME", name);
		edt.commit();
	}
	
	/**
	 * Uses the same lazy read as getLoginUserName, under LOGIN_PASSWORD.
	 */
	public String getLoginPassword(){
		if(loginPassword==null){
			loginPassword= sharedPreferences.getString("LOGIN_PASSWORD","");
		}
		return loginPassword;
	}
	
	public void setLoginPassword(String pass){
		this.loginPassword = pass;
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("LOGIN_PASSWORD", pass);
		edt.commit();
	}
	/**
	 * Stores the string as given under HEATH_INFO; getHeathInfo returns an empty string when
	 * nothing was stored.
	 */
	public void setHeathInfo(String jsonString){
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putString("HEATH_INFO", jsonString);
		edt.commit();
	}
	
	public String getHeathInfo(){
		return sharedPreferences.getString("HEATH_INFO", "");
	}
	
	public boolean isAutoLogin(){
		return sharedPreferences.getBoolean("ISAUTOLOGIN", false);
	}
	public void setIsAutoLogin(boolean isAutoLogin){
		SharedPreferences.Editor edt = sharedPreferences.edit();
		edt.putBoolean("ISAUTOLOGIN", isAutoLogin);
		edt.commit();
	}
	/**
	 * Reads the LOGIN_NAME key that setUserVo fills from loginName, not LOGIN_USER_NAME, and
	 * returns null when it is absent.
	 */
	public String getSavedName(){
		return sharedPreferences.getString("LOGIN_NAME", null);
	}
}
