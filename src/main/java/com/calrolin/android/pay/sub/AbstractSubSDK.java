/*
 * Holds the shared state of a payment channel: a map of order attributes, filled by setOrder or
 * the single setters and read through getAttribute and hasAttribute, plus one busy flag that
 * allows one async operation at a time. Subclasses supply the channel, init check and order flow.
 * They call flagStartAsync or setflagStartAsync before async work and flagEndAsync, which clear
 * also reaches, when it ends.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Order;
import com.calrolin.android.utils.L;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSubSDK {
	/**
	 * True from a successful start call until the next flagEndAsync, so a second start is refused
	 * while it is set.
	 */
	boolean                          mAsyncInProgress       = false;
	/**
	 * Name of the running operation, used only in log and error text and reset to empty when the
	 * operation ends.
	 */
	String                           mAsyncOperation        = "";

	/**
	 * Keys under which setOrder and the single setters store order fields in the attribute map.
	 */
	public final static String       VAMOUNT                = "vamount";
	public final static String       GROSS                  = "gross";
	public final static String       DESCRIPTION            = "description";
	public final static String       CURRENCY               = "currency";
	public final static String       PRODUCTID              = "productId";
	public final static String       CUSTOM                 = "customData";

	private Map<String, String>      attributes             = null;

	public AbstractSubSDK() {
		this.attributes = new HashMap<String, String>();
	}

	public void clear() {
		flagEndAsync();
	}

	protected void flagEndAsync() {
		L.v("Ending async operation: " + this.mAsyncOperation);
		this.mAsyncOperation = "";
		this.mAsyncInProgress = false;
	}

	public abstract Channels getChannels();

	// Workflow to start an "async" method completion.
	protected void flagStartAsync(final String operation) {
		if (this.mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + this.mAsyncOperation + ") is in progress.");
		}
		this.mAsyncOperation = operation;
		this.mAsyncInProgress = true;
		L.v("Starting async operation: " + operation);
	}

	public abstract boolean isInit();

	public abstract boolean needShow();

	public abstract void order(Activity context);

	/**
	 * Returns null both when the key is absent and when the map is missing; the missing-map branch
	 * also recreates the map before returning.
	 */
	public String getAttribute(String key) {
		if (this.attributes == null) {
			this.attributes = new HashMap<String, String>();
			return null;
		} else {
			String value = null;
			if (this.attributes.containsKey(key)) {
				value = this.attributes.get(key);
			}
			return value;
		}
	}

	public boolean hasAttribute(String key) {
		if (this.attributes == null) {
			return false;
		} else {
			return this.attributes.containsKey(key);
		}
	}

	/**
	 * put replaces any earlier value, so for a repeated key the last value wins.
	 */
	public void setAttribute(String key, String value) {
		if (this.attributes == null) {
			this.attributes = new HashMap<String, String>();
		}
		this.attributes.put(key, value);
	}

	/**
	 * Stores the order's values unchanged, so a null getter result is stored as null, unlike the
	 * single setters below.
	 */
	public void setOrder(Order order) {
		setAttribute(VAMOUNT, order.getAmount());
		setAttribute(GROSS, order.getGross());
		setAttribute(DESCRIPTION, order.getDescription());
		setAttribute(CURRENCY, order.getCurrency());
		setAttribute(PRODUCTID, order.getProductId());
		setAttribute(CUSTOM, order.getCustomData());
	}

	public void setCurrency(String currency) {
		// Concatenating with "" turns a null argument into the text "null", so these setters never
		// store a null value.
		setAttribute(CURRENCY, "" + currency);
	}

	public void setCustomData(String customData) {
		setAttribute(CUSTOM, "" + customData);
	}

	public void setDescription(String description) {
		setAttribute(DESCRIPTION, "" + description);
	}

	public void setGross(String gross) {
		setAttribute(GROSS, "" + gross);
	}

	public void setProductId(String productId) {
		setAttribute(PRODUCTID, "" + productId);
	}

	public void setVamount(String vamount) {
		setAttribute(VAMOUNT, "" + vamount);
	}

	/**
	 * Same check as flagStartAsync, but a busy flag is logged and reported as false instead of
	 * thrown, so callers must test the result before starting work.
	 */
	protected boolean setflagStartAsync(final String operation) {
		if (this.mAsyncInProgress) {
			L.e("Can't start async operation (" + operation + ") because another async operation(" + this.mAsyncOperation + ") is in progress.");
			return false;
		}
		this.mAsyncOperation = operation;
		this.mAsyncInProgress = true;
		L.v("Starting async operation: " + operation);
		return true;
	}

}
