/*
 * Manages the player's account session on the device. It logs users in, registers them, edits
 * them, checks them and binds guest accounts against a remote service, and keeps the current user
 * plus the last username and password in SharedPreferences. Callers must run init first: it stores
 * the context and callback, then either restores a cached user or fetches a guest account, and
 * finishes with an INIT message. Each network operation runs on a new thread that writes the
 * static user and msg fields, then posts a code to handler or bindhandler. Those handlers read the
 * same fields to choose between the success and failure callbacks.
 */
package com.calrolin.payment.v3.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.calrolin.payment.v3.Settings;
import com.calrolin.payment.v3.Tracker;
import com.calrolin.payment.v3.android.xa.Autoxa;
import com.calrolin.payment.v3.android.xa.XA;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.User;
import com.calrolin.payment.v3.utils.Base64;
import com.calrolin.payment.v3.utils.Base64DecoderException;
import com.calrolin.payment.v3.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.payment.v3.utils.Futil;
import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.L;
import com.calrolin.payment.v3.utils.NetUtil;
import com.calrolin.payment.v3.utils.Params;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Ulogin {
	private static final String BASE_URL = "https://api.example/";
	private static final String LOGIN_URL_EXT = "/user/mobilelogin";
	private static final String REGISTER_URL_EXT = "/user/mobileregister";
	private static final String EDIT_URL_EXT = "/user/mobileedit";
	private static final String SET_OTHER_EXT = "/user/mobileuset";
	private static final String GETPASS_EXT = "/user/ajaxSendGetPassEmail";
	private static final String CHECKUSER_EXT = "/user/mobileucheck";
	
	private static final String TMPUSER_EXT="/mobile/registertmp";
	
	private static final String BINDUSER_EXT="/mobile/resetuser";
	
	/**
	 * These URLs are joined during class initialization, so the language that
	 * Settings.getLanguage() returns at that moment is fixed for the life of the process.
	 */
	private static final String LOGIN_URL = BASE_URL+Settings.getLanguage()+LOGIN_URL_EXT;
	private static final String REGISTER_URL = BASE_URL+Settings.getLanguage()+REGISTER_URL_EXT;
	private static final String EDIT_URL = BASE_URL+Settings.getLanguage()+EDIT_URL_EXT;
	private static final String SET_OTHER = BASE_URL+Settings.getLanguage()+SET_OTHER_EXT;
	private static final String GETPASS = BASE_URL+Settings.getLanguage()+GETPASS_EXT;
	private static final String CHECKUSER = BASE_URL+Settings.getLanguage()+CHECKUSER_EXT;
	
	private static final String TMPUSER= BASE_URL+Settings.getLanguage()+TMPUSER_EXT;
	
	private static final String BINDUSER= BASE_URL+Settings.getLanguage()+BINDUSER_EXT;
	
	/**
	 * Codes 1 to 5 are posted to handler and codes 10 and 11 to bindhandler; the worker threads
	 * and the handlers must agree on these values.
	 */
	private static final int LOGIN = 1;
	private static final int REGISTER = 2;
	private static final int EDIT = 3;
	private static final int CHECK = 4;
	private static final int INIT = 5;
	private static final int GETTEMP=10;
	private static final int BIND=11;

	/**
	 * These keys are stored inside the USERPACK preferences file, and setShare and getShare append
	 * the package name to each key before using it.
	 */
	private static final String FIRSTFLAG = "firstflag";
	private static final String USERPACK = "com.elextech.payment.v3.login";
	private static final String CURRENTUSER = "currentloginuser";
	
	/**
	 * Shared by every static method and worker thread; logout casts it to Activity, so init must
	 * be given an Activity for logout to work.
	 */
	private static Context context = null;
	protected static UserCallback callback = null;
	protected static User user = null;
	/**
	 * init resets this to true; uLogin checks it before saving a password and uedit checks it
	 * before caching the edited user.
	 */
	protected static boolean saveuser = true;
	/**
	 * Holds the most recent error. It is replaced on each failure path but never cleared on
	 * success, and the handlers pass it to the failure callbacks.
	 */
	protected static ErrorMsg msg = new ErrorMsg();

    private static String srcgame = null;
    /**
	 * 初始化当前Ulogin，第一次使用时做这项工作
	 * @param context Activity.this
	 * @param callback 回调接口
	 */
	public static void init(Context context,UserCallback callback){
		Ulogin.context = context;
		Ulogin.callback = callback;
		Ulogin.saveuser = true;
		// getInitUser posts INIT from a background thread, so onInitFinish arrives later through
		// handler, not before init returns.
		getInitUser(); //开启子线程验证用户是否存在，同时获取最新的用户状态
	}
	
	public static void autoLogin(){
		if(isInited()){
			// A cached user is reported as a success through LOGIN straight away, without any
			// network call.
			if(getCurrentLoginUser()!=null){
				handler.sendEmptyMessage(LOGIN);
			}else{
				goLogin();//当前登录用户为空（或刚刚退出），直接允许用户登陆
			}
		}else{
			L.w("Ulogin has not inited!");
		}
	}
	
	/**
	 * 进入用户登录界面，当前只允许用户登录
	 */
	public static void goLogin(){
		if(isInited()){
			Intent intent= new Intent(context,UserLoginPage.class);
			context.startActivity(intent);
		}else{
			L.w("Ulogin has not inited!");
		}
    }
	
    /**
     * 向玩家提供登陆对话框，传入用户名、密码即可登陆
     * @param username
     * @param password
     * @return 登陆是否启动 true or false
     */
	public static boolean login(final String username, final String password){
		boolean islogin = false;
		// Unlike register, login reports empty input to the callback with code -10000 as well as
		// returning false.
		if(Cutil.checkNull(username,password)){
			if(callback!=null){
				callback.onLoginFailed(new ErrorMsg("-10000", "Empty Params"));
			}
			return islogin;
		}
		islogin = true;
    	// The worker runs uLogin and then posts LOGIN; handler decides success or failure only by
    	// whether the static user is non-null.
    	new Thread(){
    		public void run(){
    			uLogin(username,password);
    			handler.sendEmptyMessage(LOGIN);
    		}
    	}.start();
    	return islogin;
    }
	
	/**
	 * 向玩家提供注册对话框，传入注册相关参数信息
	 * @param username
	 * @param email
	 * @param password
	 * @return 注册是否已启动 true or false
	 */
    public static boolean register(final String username, final String email, final String password){
    	boolean isregister = false;
    	if(Cutil.checkNull(username,email,password)){
			return isregister;
		}
		isregister = true;
    	new Thread(){
    		public void run(){
    			uRegister(username,email,password);
    			handler.sendEmptyMessage(REGISTER);
    		}
    	}.start();
    	return isregister;
    }
	
    /**
     * 传入User必填数据，编辑当前用户信息
     * @param user 待保存用户参数
     * @return true or false
     */
    public static boolean edit(final User user){
    	boolean isedit = false;
    	if(Cutil.checkNull(user,getCurrentLoginUser())){
			return isedit;
		}
    	// When the edit equals the current user, the method returns true without a request and
    	// posts no EDIT, so onEditUserInfo is not called.
    	if(getCurrentLoginUser().equals(user)){//两个true是等价的
    		return true;
    	}else{
    		isedit = true;
    	}
		new Thread(){
    		public void run(){
    			uedit(user);
    			handler.sendEmptyMessage(EDIT);
    		}
    	}.start();
    	return isedit;
    }
    
    /**
     * The CHECK message falls through to INIT in handler, so this also triggers sendXa and
     * onInitFinish.
     */
    public static void checkUser(final User myuser){
    	if(myuser==null)return;
    	new Thread(){
    		public void run(){
    			uCheck(myuser);
    			handler.sendEmptyMessage(CHECK);
    		}
    	}.start();
    }
    
    @Deprecated
    public static void checkUser(final User myuser,final CheckUserListener l){
    	if(myuser==null)return;
    	new Thread(){
    		public void run(){
    			uCheck(myuser);
    			// This listener runs on the worker thread rather than through handler, so it must
    			// not touch views directly.
    			if(user!=null){
    				l.onCheckUser(true);
    			}else{
    				l.onCheckUser(false);
    			}
    		}
    	}.start();
    }
    
	@Deprecated
	public interface CheckUserListener{
		public void onCheckUser(boolean result);
	}
	
    /**
     * 修改密码，只需要传入用户名，服务器会将新密码发送到玩家注册邮箱中
     * @param username
     */
    public static void getPass(final String username){
    	if(Cutil.checkNull(username)){
			return;
		}
    	new Thread(){
    		public void run(){
    			Params p = new Params();
        		p.addParameter("username", username);
        		// The response is ignored and no callback is made, so the caller never learns
        		// whether the mail was sent.
        		HttpUtils.postRequest(GETPASS, p.getMap(), 10);
    		}
    	}.start();
    }
	
    /**
     * 返回登录成功后的登录用户实体对象：登陆用户不存在或登出时，返回为空
     * @return user
     */
    public static User getCurrentLoginUser(){
    	return user;
    }
    
    /**
     * 返回最后一次登录成功的用户名和密码，第一次登录时返回为空
     * @return tws[] 
     * tws[0]:loadUsername
     * tws[1]:loadPassword
     */
    public static String[] getLastLoginUsernameAndPassword(){
    	// Either element can be null: the username before any login or guest fetch, and the
    	// password when none is stored or decoding fails.
    	return new String[]{loadUsername(),loadPassword()};
    }
   
    /**
     * 判断是否为第一次登录
     * @return true or false
     */
    public static boolean isFirstIn(){
    	// Returns true only when neither the first-login flag nor a cached user is stored. A saved
    	// username without a saved password, as left by a non-guest login followed by logout
    	// (which blanks the cached user but not the flag), also yields false.
    	if(Cutil.checkNull(getShare(USERPACK, FIRSTFLAG))&&Cutil.checkNull(getShare(USERPACK, CURRENTUSER))){
    		if(!Cutil.checkNull(loadUsername())&&Cutil.checkNull(loadPassword())){
    			return false;
    		}
    		return true;
    	}
    	return false;
    }
    
    /**
     * 判断是否已经登陆
     * @return
     */
    public static boolean isLogin(){
    	return user==null?false:true;
    }
    
    /***********
     * Below is USER HELPER
     *********/
    /**
     * 初始化时返回登录用户对象，如果已经登陆，则调用缓存后的User实体
     */
    private static void getInitUser(){
    	// A cached user is restored immediately and then verified on a thread; with no cache the
    	// user stays null while a guest account may be fetched.
    	String str = getShare(USERPACK, CURRENTUSER);
    	if(!Cutil.checkNull(str)){
        	user = User.getByJsonStr(str);
        	checkUser();
        	L.v("user get from cache");
    	}else{
    		checkTmpUser();
    		user = null;
    	}
    }
    
    private static void checkUser(){
    	new Thread(){
    		public void run(){
    			if(user!=null){
    				uCheck(user);
    			}
    			handler.sendEmptyMessage(INIT);
    		}
    	}.start();
    }
    
    /**
     * The fetch runs only when no username is saved, and INIT is posted either way so onInitFinish
     * always follows init.
     */
    private static void checkTmpUser(){
    	new Thread(){
    		public void run(){
    			if(Cutil.checkNull(loadUsername())){
    				L.d("To get temp user");
    				getTmpUser();
    			}
    			handler.sendEmptyMessage(INIT);
    		}
    	}.start();
    }

    /**
     * 退出登陆
     * @return
     */
    public static User logout(){
    	// Blanks the cached user so a later getInitUser treats the session as ended, but keeps the
    	// last username and password for the next login.
    	User u = user;
    	user = null;
    	setShare(USERPACK, CURRENTUSER,"");
    	FBlogin.logout((Activity) context);
    	return u;
    }
    
    public static void setSrc(String src){
        srcgame = src;
    }
    
    public static String getSrc(){
       return  srcgame;
    }
    
    /***************************
	 * 从服务器端获得用户信息，并保存为当前用户
	 * @param username
	 * @param password
	 ***************************/
    protected static void uLogin(String username, String password){
    	Params p = new Params();
		p.addParameter("username", username);
		p.addParameter("password", password);
		p.addParameter("source", getUserApp());
		// Credentials go in the query string of a GET request with a timeout of 10 in HttpUtils'
		// units.
		String str = HttpUtils.getStringFromUrl(LOGIN_URL+"?"+p.toUrl(),10);
		// A null response is treated as a network timeout with code 404; the static user is not
		// reset on that path.
		if(str!=null){
			user = User.getByJsonStr(str);
			if(user!=null){
				setShare(USERPACK, CURRENTUSER,user.toJsonStr());
				setShare(USERPACK, FIRSTFLAG,"true");
				saveUsername(username);
			}
			// Only guest accounts keep their password, encoded, for auto-login. Other accounts
			// overwrite it with an empty string, so getTmpUserAndLogin cannot reuse them.
			if(saveuser&&user!=null){
				if(user.isTempUser()){
					savePassword(password);
				}else{
					savePassword("");
				}
			}
			loguser();
			sendXa();
			// An unparseable reply counts as wrong credentials: logout clears the cache and the
			// Facebook session, and msg gets type 102.
			if(user==null){
				logout();
				
				msg = new ErrorMsg();
				msg.setType(102);
				msg.setCode("-1");
				msg.setMessage(ClassUtil.getResourceString(context, "user_nameorpasswrong"));
			}
		}else{
			msg = new ErrorMsg("404",
					ClassUtil.getResourceString(context, "sys_network_timeout"),0);
		}
    }
    
    /***************************
	 * 以服务器返回的用户信息（如Facebook登录）保存为当前用户
	 * @param str server answer
	 ***************************/
    protected static void loginString(String str){
		// Follows the same steps as uLogin for a reply that is already in hand, but saves no
		// username or password because none was typed.
		if(str!=null){
			user = User.getByJsonStr(str);
			if(user!=null){
				setShare(USERPACK, CURRENTUSER,user.toJsonStr());
				setShare(USERPACK, FIRSTFLAG,"true");
			}
			loguser();
			sendXa();
			if(user==null){
				logout();
				msg = new ErrorMsg();
				msg.setType(102);
				msg.setCode("-1");
				msg.setMessage(ClassUtil.getResourceString(context, "user_nameorpasswrong"));
			}
		}else{
			msg = new ErrorMsg("404",
					ClassUtil.getResourceString(context, "sys_network_timeout"),0);
		}
    }
    
    /**
     * Each check of user is repeated inside the thread because another thread can log out and null
     * it between the three calls.
     */
    private static void loguser(){
    	if(user!=null){
    		new Thread(){
        		public void run(){
        			if(user!=null){
        				XA.update("YOUR_XA_APP_ID", user.getIdentify_id(), "equip", "mobile");
        			}
        			if(user!=null){
        				XA.action("YOUR_XA_APP_ID", user.getIdentify_id(), "visit", "");
        			}
        			if(user!=null){
        				// Dots in the package name become underscores, so "a.b.game" produces the
        				// action "playgame.a_b_game".
        				XA.action("YOUR_XA_APP_ID", user.getIdentify_id(), "playgame."+getUserApp().replace(".", "_"), "");
        			}
        		}
        	}.start();
    	}
    }
    /****************************************************
     * 向服务器端传递用户注册信息，如果成功，将用户对象缓存在手机中
     * @param username
     * @param email
     * @param password
     ******************************************************/
    protected static void uRegister(String username, String email, String password){
    	// This repeats the caller's empty-input guard, because bind and other subclass callers can
    	// reach it directly.
    	if(Cutil.checkNull(username,email,password)){
			return;
		}
    	Params p = new Params();
        p.addParameter("username", username);
        p.addParameter("email", email);
        p.addParameter("password", password);
        p.addParameter("source", getUserApp());
        String response = HttpUtils.getStringFromUrl(REGISTER_URL+"?"+p.toUrl(),10);
        if(response!=null){
	        user = User.getByJsonStr(response);
	        if(user!=null){
		        setShare(USERPACK, CURRENTUSER,user.toJsonStr());
		        saveUsername(username);
				// As in uLogin, only a guest account's password is saved; otherwise the previous
				// saved password is left unchanged.
				if(user.isTempUser()){
					savePassword(password);
				}
	        }
	        // setOther returns at once when user is null, so the extra device data is sent only
	        // after a successful registration.
	        setOther(user);
	        loguser();
	        if(user==null){
	        	logout();
	        	msg=new ErrorMsg();
	        	// The server's error_code and error_description are shown when the reply is JSON
	        	// with both keys; otherwise the local resource string "user_register_failed" is
	        	// shown with code -1.
	        	try {
					JSONObject jo = new JSONObject(response);
					msg.setType(101);
					msg.setCode(jo.getString("error_code"));
					msg.setMessage(jo.getString("error_description"));
				} catch (JSONException e) {
					e.printStackTrace();
					msg.setType(101);
					msg.setCode("-1");
					msg.setMessage(ClassUtil.getResourceString(context, "user_register_failed"));
				}
	        }
        }else{
        	msg = new ErrorMsg("404",
					ClassUtil.getResourceString(context, "sys_network_timeout"),0);
        }
    }
    
    /**********************************************
     * 用户编辑接口，向服务器进行编辑提交操作
     * @param user 待编辑用户信息实体对象
     *********************************************/
    protected static void uedit(User user){
    	// The caller's object is sent and, on success, becomes the cached user; the server reply
    	// is parsed only to confirm success.
    	if(Cutil.checkNull(user)){
    		return;
    	}
    	Params p = new Params();
        p.addParameter("username", user.getUsername());
        p.addParameter("nickname", user.getNickname());
        p.addParameter("email", user.getEmail());
        p.addParameter("gender", user.getGender());
        p.addParameter("icon", user.getAvatar());
        p.addParameter("key", user.getLoginkey());
        // A password change is sent only when both the old and new passwords are set.
        if(user.getOldpassword()!=null&&user.getNewpassword()!=null){
        	p.addParameter("oldpassword", user.getOldpassword());
        	p.addParameter("newpassword", user.getNewpassword());
        }
        // Both passwords are cleared before the request, so they never end up in the cached JSON,
        // even when the request fails.
        user.setOldpassword(null);
        user.setNewpassword(null);
        String response = HttpUtils.getStringFromUrl(EDIT_URL+"?"+p.toUrl(),10);
        if(response==null||User.getByJsonStr(response)==null){
        	return;
        }
        if(saveuser){
        	setShare(USERPACK, CURRENTUSER,user.toJsonStr());
        }
        Ulogin.user = user;
    	
    }
    
	/*****************************************
     * 游客注册接口，服务器自动生成临时玩家账号并传回
     *****************************************/
    private static void createTmpUser(){
    	Params p = new Params();
        p.addParameter("source", Ulogin.getUserApp());
    	String mac = NetUtil.getMac(context);
            if(mac!=null){
                    p.addParameter("mac", mac);
            }
        // Uses a longer timeout of 30; the literal reply "ERROR" and a null reply both leave no
        // guest account saved.
        String response = HttpUtils.getStringFromUrl(TMPUSER+"?"+p.toUrl(),30);
        if(response!=null&&!response.equals("ERROR")){
        	setTmpUser(response);
        }
    }
    
    /**********************************************
     * 用户校验接口，向服务器端查询当前用户是否存在，如果存在，更新当前用户对象；如果不存在，退出登陆
     * @param user
     ********************************************/
    private static void uCheck(User user){
    	// There are four outcomes: a null reply keeps the user; "false" logs out; a parseable
    	// reply replaces and caches the user; an unparseable reply logs out and sets msg.
    	if(user==null)return;
    	Params p = new Params();
        p.addParameter("uid", user.getUid());
        p.addParameter("key", user.getLoginkey());
        p.addParameter("source", getUserApp());
    	String response = HttpUtils.getStringFromUrl(CHECKUSER+"?"+p.toUrl(),10);
    	if(response!=null&&!response.equals("false")){
    		Ulogin.user = User.getByJsonStr(response);
	    	if(Ulogin.user!=null){
		        setShare(USERPACK, CURRENTUSER,Ulogin.user.toJsonStr());
	    	}
	        if(Ulogin.user==null){
		        logout();
		        msg=new ErrorMsg();
				msg.setType(102);
				msg.setCode("-1");
				msg.setMessage("Username or Password is Wrong");
	        }
    	}else if(response!=null){
    		logout();
    	}
    }
    
    /****************************************
     * 向服务器端传递信息，如：国家、手机号、应用、渠道
     * @param user 
     *****************************************/
    private static void setOther(User user){
    	// Country, phone, source and spread are each added only when non-empty; the response is
    	// ignored.
    	if(user==null){
    		return;
    	}
    	Params p = new Params();
        p.addParameter("uid", user.getUid());
    	String country = getUserLocal();
        if(!Cutil.checkNull(country)){
                p.addParameter("country", country);
        }
        String phone = getUserPhone();
        if(!Cutil.checkNull(phone)){
                p.addParameter("mobile", phone);
        }
        String source = getUserApp();
        if(!Cutil.checkNull(source)){
                p.addParameter("source", source);
        }
        String spread = getSrc();
        if(!Cutil.checkNull(spread)){
                p.addParameter("spread", spread);
        }
        HttpUtils.getStringFromUrl(SET_OTHER+"?"+p.toUrl(),10);
	}
    
    /******************************************
     * 返回手机当前设置的国家代码
     * @return 国家代码字符串
     ******************************************/
    private static String getUserLocal(){
		// Takes the country from the current locale; this can be an empty string when the locale
		// has no country.
		return context.getResources().getConfiguration().locale.getCountry();
    }
	
    private static String getUserPhone(){
		// getLine1Number can return null, which is turned into "" so the caller's empty check
		// skips the parameter.
		String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		return phone == null ? "" : phone;
	}
    
    private static String getUserApp(){
		return context.getPackageName();
	}
    
    /**
     * Sends the install referrer, URL-encoded as UTF-8, together with the user's identify_id;
     * nothing is sent when no user is logged in.
     */
    private static void sendXa(){
    	if(getCurrentLoginUser()!=null){
        	Params p= new Params();
	        p.addParameter("source", Ulogin.getUserApp());
	        p.addParameter("uid", Ulogin.getCurrentLoginUser().getIdentify_id());
	        
	        String ref = Tracker.getReferrer(context);
	        if(!Cutil.checkNull(ref)){
		        try {
					p.addParameter("ref", URLEncoder.encode(ref,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        }
	        Autoxa.sendLog(p);
        }
    }
    /**************
	 * Handler
	 **************/
    private static Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				// The choice between success and failure rests on the static user at the time the
				// message is handled, not at the time it was posted.
				case LOGIN:
					if(user!=null){
						callback.onLoginSuccess(user);
					}else{
						callback.onLoginFailed(Ulogin.msg);
					}
					break;
				case REGISTER:
					if(user!=null){
						callback.onRegisterSuccess(user);
					}else{
						callback.onRegisterFailed(Ulogin.msg);
					}
					break;
				case EDIT:
					callback.onEditUserInfo(getCurrentLoginUser());
					break;
				// There is deliberately no break here: CHECK reports its result and then runs the
				// INIT steps as well.
				case CHECK:
					if(user!=null){
						callback.onCheckUser(true);
					}else{
						callback.onCheckUser(false);
					}
					//继续执行INIT的处理
				case INIT:
					sendXa();
					callback.onInitFinish();
					break;
			}
		}
	};
	
	/*
	 * 管理所有SharePreference的Set/Get方法
	 */
	private static final String LASTUSERNAME = "lastusername";
	private static final String LASTPASSWORD = "lastpassword";
	
	/**
	 * The key gets the package name appended, so "lastusername" in package "a.b" is stored as
	 * "lastusernamea.b"; a null context means nothing is written.
	 */
	protected static void setShare(String pack,String key,String value){
		if(context==null){
			L.e("App Context is Null!");
			return;
		}else{
			key+=context.getPackageName();
		}
		SharedPreferences.Editor edt = context.getSharedPreferences(pack,Activity.MODE_PRIVATE).edit();
		edt.putString(key, value);
		// commit writes synchronously; these calls come mostly from worker threads.
		edt.commit();
	}
	
	/**
	 * Returns null both when the key is missing and when the context is null.
	 */
	protected static String getShare(String pack,String key){
		if(context==null){
			L.e("App Context is Null!");
			return null;
		}else{
			key+=context.getPackageName();
		}
		SharedPreferences pref = context.getSharedPreferences(pack, Activity.MODE_PRIVATE);
		return pref.getString(key, null);
	}
	
	protected static void saveUsername(String username){
		setShare(USERPACK, LASTUSERNAME, username);
	}
	protected static void savePassword(String password){
		// The password must be non-null; it is turned into bytes with the platform default charset
		// and then Base64-encoded.
		setShare(USERPACK, LASTPASSWORD, Base64.encode(password.getBytes()));
	}
	protected static String loadUsername(){
		return getShare(USERPACK, LASTUSERNAME);
	}
	/**
	 * Returns null when nothing is stored or when the stored text is not valid Base64.
	 */
	protected static String loadPassword(){
		String str = getShare(USERPACK, LASTPASSWORD);
		if(!Cutil.checkNull(str)){
			try {
				return new String(Base64.decode(str));
			} catch (Base64DecoderException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	}
	private static boolean isInited(){
		if(context!=null&&callback!=null){
			return true;
		}else{
			return false;
		}
	}
	
	protected static void showToast(String msg){
		if(!isContextFin()){
			Toast message = Toast.makeText(Ulogin.context, msg, Toast.LENGTH_SHORT);
			message.setGravity(Gravity.BOTTOM, 0, 0);
			message.show();
		}
	}
	
	/**
	 * Any context that is not an Activity counts as finished, so showToast shows nothing for it.
	 */
	private static boolean isContextFin() {
		if(context instanceof Activity){
			return ((Activity)context).isFinishing();
		}
		return true;
	}
	/************
	 * TmpUser
	 ************/
	public static boolean isTmpUserEnable(){
		//游客模式开关
		return Settings.isEnableTmpUser();
	}
	/**
	 * Name of a file in the app's internal files directory that keeps the guest account's raw JSON
	 * reply.
	 */
	private static final String tmpuserfile = "ELEX337MOBILETEMPUSER";//游客登录数据
	/**
	 * Does nothing when guest mode is off or a username is already saved. Otherwise it restores
	 * the guest account from the file if one exists, and asks the server for a new one only when
	 * there is no file.
	 */
	private static void getTmpUser(){
		if(!isTmpUserEnable()){
			return;
		}
		if(loadUsername()!=null){
			return;
		}
		File f = new File(context.getFilesDir(),tmpuserfile);
		if(f.exists()){
			try {
				L.d("Tmp user has bean create");
				setTmpUser(Futil.readFile(f));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			L.d("Create tmp user");
			createTmpUser();
		}
		
	}
	/**
	 * The reply must be JSON with "username" and "password". If either is missing a JSONException
	 * is caught and nothing is saved; the file is written only the first time.
	 */
	private static void setTmpUser(String str){
		//缓存游客用户名和密码
		try {
			JSONObject json = new JSONObject(str);
			String username = json.getString("username");
			String password = json.getString("password");
			
			saveUsername(username);
			savePassword(password);
			
			File f = new File(context.getFilesDir(),tmpuserfile);
			if(!f.exists()){
				Futil.writeFile(f, str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * LOGIN is posted even when no credentials could be found, so the callback receives
	 * onLoginFailed with whatever msg last held.
	 */
	public static void getTmpUserAndLogin(){
		new Thread(){
    		public void run(){
    			getTmpUser();
    			String username = loadUsername();
    			String password = loadPassword();
    			if(!Cutil.checkNull(username,password)){
    				uLogin(username, password);
    			}
    			handler.sendEmptyMessage(LOGIN);
    		}
    	}.start();
	}
	
	/**
	 * The listener is stored before the thread starts, so a second call replaces the listener the
	 * first call would have reported to.
	 */
	public static void getTmpUserNameAndPassword(TmpUserListener l){
    	tul=l;
    	new Thread(){
    		public void run(){
    			getTmpUser();
    			bindhandler.sendEmptyMessage(GETTEMP);
    		}
    	}.start();
    }
    
	public interface TmpUserListener{
		public void onGotUser(String username,String password);
		public void onGotUserFailed();
	}
	private static TmpUserListener tul = null;
	
	
	/******************
	 * Bind User
	 *****************/
	public static void bindUser(){
		// Binding is offered only to a logged-in guest account; other users return silently.
		if(getCurrentLoginUser()==null||!getCurrentLoginUser().isTempUser()){
			return;
		}
		if(isInited()){
			Intent intent= new Intent(context,UserBindPage.class);
			context.startActivity(intent);
		}else{
			L.w("Ulogin has not inited!");
		}
	}
	
	public static void bindUser(final User u,final String username,final String email,final String pass,BindUserListener bul){
		Ulogin.bul = bul;
		new Thread(){
    		public void run(){
    			bind(u, username, email, pass);
    			bindhandler.sendEmptyMessage(BIND);
    		}
    	}.start();
	}
	
	/**
	 * Turns the guest account u into a named account by posting its uid and key along with the new
	 * credentials, with a timeout of 20.
	 */
	protected static void bind(User u,String username,String email,String pass){
		if(u==null||!u.isTempUser()){
			return;
		}
		Params p = new Params();
		p.addParameter("uid", u.getUid());
		p.addParameter("key", u.getLoginkey());
		p.addParameter("username", username);
		p.addParameter("email", email);
		p.addParameter("password", pass);
		p.addParameter("source", getUserApp());
		String str = HttpUtils.postRequest(BINDUSER, p.getMap(),20);
		if(str!=null){
    		User boundUser = User.getByJsonStr(str);
    		// When the reply is not JSON, msg stays a fresh ErrorMsg with no code or message set.
    		if(boundUser==null){//ANY ERROR OCCOURS
    			msg = new ErrorMsg();
    			try {
					JSONObject jo = new JSONObject(str);
					msg.setType(0);
					msg.setCode(jo.getString("error_code"));
					msg.setMessage(jo.getString("error_description"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}else{
    			// A successful bind logs in again with the new credentials, which replaces the
    			// static user with a non-guest account; the new account's extra device data is
    			// then sent.
    			uLogin(username, pass);
    			setOther(boundUser);
    		}
    	}
	}
	
	public interface BindUserListener{
		public void onBindSuccess(User user);
		public void onBindFailed(ErrorMsg msg);
	}
	private static BindUserListener bul = null;
	
	/**
	 * A bind counts as successful when the current user is no longer a guest. If bind failed the
	 * user is still a guest and onBindFailed gets msg; if the user is null, neither listener is
	 * called.
	 */
	private static Handler bindhandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case GETTEMP:
					// The guest fetch is judged only by whether a username was saved, so a
					// username kept from an earlier login is also reported as a guest account.
					if(!Cutil.checkNull(loadUsername())){
						if(tul!=null){
							tul.onGotUser(loadUsername(), loadPassword());
						}
					}else{
						if(tul!=null){
							tul.onGotUserFailed();
						}
					}
					break;
				case BIND:
					if(getCurrentLoginUser()!=null&&getCurrentLoginUser().isTempUser()){
						if(bul!=null){
							bul.onBindFailed(Ulogin.msg);
						}
					}else{
						if(bul!=null&&getCurrentLoginUser()!=null){
							bul.onBindSuccess(getCurrentLoginUser());
						}
					}
					break;
			}
		}
	};
}
