/*
 * Models a priced package of purchasable entries built from JSON, keyed by a type string, where
 * each entry is a PackagesData holding gross, amount and token. getByJson fills the header fields
 * and then the entry list. mergeData rebuilds that list per payment channel: each PaymentMethod
 * either contributes the package's own entries or, when it carries a gross list, synthetic entries
 * derived from the package unit. MergePackage adds entries whose gross string is not yet present
 * and then re-sorts the whole list by gross, highest first.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:计费点对象
 */
public class Packages {

	public static final String TYPE_ORIGIN = "origin";
	public static final String TYPE_CNY = "CNY";
	public static final String TYPE_TWD = "TWD";
	public static final String TYPE_USD = "USD";

	private String type = null;
	private String name = null;
	private String currency = null;
	private String unit = null;
	/**
	 * Entry list, kept sorted by gross (highest first) only after MergePackage runs; getDatas
	 * hands out this live list, not a copy.
	 */
	private List<PackagesData> datas = new ArrayList<PackagesData>();

	private void addData(PackagesData data) {
		datas.add(data);
	}

	/**
	 * Keys "name", "currency" and the "datas" array are required, and "unit" is optional; any
	 * JSONException discards the whole package and returns null. Entries that fail to parse are
	 * skipped rather than aborting the package.
	 */
	public static Packages getByJson(String key, JSONObject json) {
		Packages pk = null;
		try {
			pk = new Packages();
			L.v("Get package:" + key);
			pk.setType(key);
			pk.setName(json.getString("name"));
			pk.setCurrency(json.getString("currency"));
			if (json.has("unit")) {
				pk.setUnit(json.getString("unit"));
			}
			JSONArray array = json.getJSONArray("datas");
			for (int i = 0; i < array.length(); i++) {
				// Each entry inherits the package's currency and uses the package name as its
				// description.
				PackagesData data = PackagesData.getByJson(array.getJSONObject(i), pk.getCurrency(), pk.getName());
				if (data != null) {
					pk.addData(data);
				}
			}
		} catch (JSONException e) {
			pk = null;
			e.printStackTrace();
		}
		return pk;
	}

	public static Packages getByJsonStr(String key, String str) {
		Packages pk = null;
		try {
			// A malformed string is caught here and gives null, the same result as a missing key
			// inside getByJson.
			pk = getByJson(key, new JSONObject(str));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pk;
	}

	private static List<PackagesData> getDatas(Packages before, PaymentMethod method) {
		List<PackagesData> r;
		// Takes the first entry as the template for currency and description, so the package must
		// hold at least one entry or get(0) throws.
		PackagesData data = before.getDatas().get(0);
		if (Cutil.checkNull(method.getGross())) {
			// No gross list on the method means the package's own entry objects are used as they
			// are, tokens included.
			r = before.getDatas();
		} else {
			r = new ArrayList<PackagesData>();
			// gross is a ";"-separated list. Each value gives an entry with amount = unit × gross,
			// truncated toward zero: unit "10" and gross "4.99" give amount 49. The token stays
			// unset, and unit must parse as a decimal number.
			String grosses[] = method.getGross().split(";");
			for (String str : grosses) {
				int amount = new BigDecimal(before.getUnit()).multiply(new BigDecimal(str)).intValue();

				PackagesData d = new PackagesData();
				d.setAmount("" + amount);
				d.setGross(str);
				d.setCurrency(data.getCurrency());
				d.setDes(data.getDes());

				r.add(d);
			}
		}
		return r;
	}

	private boolean hasThisPackagesData(PackagesData data) {
		for (PackagesData d : getDatas()) {
			// Matching is on the exact gross string, so "4.99" and "4.990" count as different
			// entries.
			if (d.getGross().equals(data.getGross())) {
				return true;
			}
		}
		return false;
	}

	public static Packages mergeData(Packages packages, Channels channel) {
		Packages r = packages;
		// A channel reporting isSelf gets the original package back unchanged; the others get a
		// fresh copy whose entries come only from their methods.
		if (!channel.isSelf()) {
			r = new Packages();
			r.setCurrency(packages.getCurrency());
			r.setName(packages.getName());
			r.setType(packages.getType());
			r.setUnit(packages.getUnit());
			// Methods are merged in channel order, and on a duplicate gross the entry merged first
			// is kept, so a later method cannot replace it with one that has a token.
			for (PaymentMethod method : channel.getMethods()) {
				r.MergePackage(getDatas(packages, method));
			}
		}
		return r;
	}

	private void setCurrency(String currency) {
		this.currency = currency;
	}

	private void setName(String name) {
		this.name = name;
	}

	private void setType(String type) {
		this.type = type;
	}

	private void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Every element of limited is checked against entries already held, including those added
	 * earlier in the same call, so duplicates within limited collapse to the first one.
	 */
	public void MergePackage(List<PackagesData> limited) {
		for (PackagesData l : limited) {
			if (!hasThisPackagesData(l)) {
				addData(l);
			}
		}

		// descending by gross
		Collections.sort(datas, new Comparator<PackagesData>() {

			@Override
			public int compare(PackagesData lhs, PackagesData rhs) {
				// Gross strings are parsed as floats here, so each gross must be numeric or the
				// sort throws NumberFormatException; for example, "0.99", "9.99", "4.99" end up
				// ordered 9.99, 4.99, 0.99.
				float left = Float.parseFloat(lhs.getGross());
				float right = Float.parseFloat(rhs.getGross());
				return Float.compare(right, left);
			}
		});

	}

	public String getCurrency() {
		return currency;
	}

	public List<PackagesData> getDatas() {
		return datas;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

}
