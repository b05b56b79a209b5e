package com.calrolin.payment.v3.android;

import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.Order;

/**
 * 此抽象类定义了游戏开发者需要实现的支付回调接口.<br>
 */
public abstract class CallbackGame {

	public static final int INIT_SUCCESS = 100;
	public static final int INIT_FAILED = 101;
	
	/**
	 * 初始化结束回调方法
	 * @param resultCode INIT_SUCCESS 或 INIT_FAILED
	 * @param msg 失败时的错误信息
	 */
	public abstract boolean onInit(int resultCode,ErrorMsg msg);
	
	/**
	 * Transaction succeeded callback defination.
	 * @param orderBase Order object information
	 */
	public abstract boolean onSuccess(Order orderBase);
	/**
	 * Order pending callback defination.
	 * @param orderBase Order object information
	 */
	@Deprecated
	public abstract boolean onPending(Order orderBase);
	/**
	 * Transaction failed callback defination.
	 * @param orderBase Order object information.
	 * @param msg Error information.
	 */
	public abstract boolean onFailed(Order orderBase,ErrorMsg msg);
	
	/**
	 * Transaction cancelled callback defination.
	 */
	public abstract boolean onCancelled();
}
