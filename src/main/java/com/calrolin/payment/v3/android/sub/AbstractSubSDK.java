/*
 * Base class for payment sub-SDKs: it keeps order details as strings in a map under fixed keys,
 * and a single-slot flag that allows only one asynchronous operation at a time. Subclasses supply
 * initialization, ordering and the channel, and can read the stored details through getAttribute.
 * Each typed setter turns its value into text with string concatenation, so a null argument is
 * stored as the text "null".
 */
package com.calrolin.payment.v3.android.sub;

import android.app.Activity;

import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.utils.L;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSubSDK {
	
	public final static String PRODUCTID = "productId";
	public final static String CUSTOM = "customData";
	public final static String GROSS = "gross";
	public final static String VAMOUNT = "vamount";
	public final static String CURRENCY = "currency";
	public final static String DESCRIPTION = "description";
	
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";
	private Map<String,String> attributes = null;
	public AbstractSubSDK()
	{
		attributes = new HashMap<String,String>();
	}
    public void clear() {
        flagEndAsync();
    }

    /**
     * Non-throwing start: when an operation is already running, it logs both descriptions and
     * returns false without changing the current one. A true result must later be paired with
     * flagEndAsync, or every later start fails.
     */
    protected boolean setflagStartAsync(String operationDescription) {
        if (mAsyncInProgress) {
            L.e("Can't start async operation (" + operationDescription +
                    ") because another async operation(" + mAsyncOperation + ") is in progress.");
            return false;
        }
        mAsyncOperation = operationDescription;
        mAsyncInProgress = true;
        L.d("Starting async operation: " + operationDescription);
        return true;
    }
    /**
     * Same check as setflagStartAsync, but a second concurrent start throws IllegalStateException
     * instead of returning false.
     */
    protected void flagStartAsync(String operationDescription) {
        if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" +
                operationDescription + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operationDescription;
        mAsyncInProgress = true;
        L.d("Starting async operation: " + operationDescription);
    }

    /**
     * Resets without checking state, so clear() can call it even when nothing is in progress.
     */
    protected void flagEndAsync() {
        L.d("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
	public abstract boolean needShow();
	public abstract boolean isInit();
	public abstract void order(Activity a);
	
	public boolean hasAttribute(String key) {
		return attributes != null && attributes.containsKey(key);
	}
	
	/**
	 * Returns null for a missing key and rebuilds the map if it is null, so later setAttribute
	 * calls have a map to write to.
	 */
	public String getAttribute(String key) {
		String result = null;
		if(attributes == null) attributes = new HashMap<String,String>();
		else if(attributes.containsKey(key)) result = attributes.get(key);
		return result;
	}
	
	public void setAttribute(String key, String value) {
		if(attributes == null) attributes = new HashMap<String,String>();
		attributes.put(key, value);
	}
	
	public void setProductId(String productId) {
		setAttribute(PRODUCTID, "" + productId);
	}
	
	public void setCustomData(String customData) {
		setAttribute(CUSTOM, "" + customData);
	
	}

	/**
	 * The int is stored as decimal text, e.g. 500 becomes "500".
	 */
	public void setVamount(int vamount) {
		setAttribute(VAMOUNT, "" + vamount);
	}
	
	public void setCurrency(String currency) {
		setAttribute(CURRENCY, "" + currency);
	}
	
	public void setGross(String gross) {
		setAttribute(GROSS, ""+gross);
	}
	
	public void setDescription(String desc) {
		setAttribute(DESCRIPTION, "" + desc);
	}
	
	public abstract Channel getChannel();
}
