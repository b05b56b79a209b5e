package com.calrolin.payment.v3.android.user;

import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.User;

public interface UserCallback {
	/**
	 * 用户登录成功.
	 * @param user 登陆用户
	 */
	public abstract void onLoginSuccess(User user);
	/**
	 * 用户登录失败.
	 * @param msg 错误码对象
	 */
	public abstract void onLoginFailed(ErrorMsg msg);
	/**
	 * 用户注册成功.
	 * @param user 注册用户
	 */
	public abstract void onRegisterSuccess(User user);
	/**
	 * 用户注册失败.
	 * @param msg 错误码对象
	 */
	public abstract void onRegisterFailed(ErrorMsg msg);
	/**
	 * 用户登出.
	 * @param user 登出用户
	 */
	public abstract void onLogout(User user);
	/**
	 * 用户取消登录.
	 */
	public abstract void onLoginCancel();
	/**
	 * UserBindPage calls this on the UI thread after a bind leaves the user non-temporary.
	 */
	public abstract void onBindUser(User user);
	/**
	 * Fired when the bind page is closed or backed out of while the logged-in user is still
	 * temporary.
	 */
	public abstract void onBindCancel();
	public abstract void onCheckUser(boolean success);
	public abstract void onEditUserInfo(User user);
	public abstract void onInitFinish();
}
